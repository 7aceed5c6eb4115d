/*
 * Edits one existing row of the assignmentlist table, chosen by the ASSIGNMENT_ID extra of the
 * host activity's intent, and keeps the tasklist, projectlist and employee tables in step with it.
 * onCreateView loads the row into a name label, three spinners and three fields. Status choices
 * are written to the database as soon as they are made, while text watchers on the start date and
 * day count keep the flags that the Done button checks. On Done, updateAssignment saves the row,
 * then the update* methods recalculate the task's allocation, status and end date and the
 * project's status, cost, revenue and end date, in an order where later steps read what earlier
 * ones wrote; after a save this is also done for the task and project loaded with the row. The
 * nested DatePickerFragment writes a picked date into the start date field, which sends it through
 * the same watcher, and most methods open their own database handle while several reassign the
 * shared db and cursor fields.
 */
package com.cybelix.venkatesanr.banyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UpdateAssignmentFragment extends Fragment implements AdapterView.OnItemSelectedListener {


    /**
     * Handed to MainActivity.onSectionAttached from onAttach; this class reads it nowhere else.
     */
    public int sectionNumber = 43;
    public View rootView;
    private CharSequence mTitle = "Update Assignment";
    public Spinner projectNameSpinner;
    public Spinner taskNameSpinner;
    private List<String> projectLables;
    private List<String> taskLables;
    private List<String> statusLables;
    private ArrayAdapter<String> projectDataAdapter;
    private ArrayAdapter<String> taskNameDataAdapter;
    private ArrayAdapter<String> statusDataAdapter;
    /**
     * Indexes into the adapters found with ArrayAdapter.getPosition, which gives -1 when the
     * stored text is not among the labels.
     */
    private int spinnerProjectPosition;
    private int spinnerTaskPosition;
    private int spinnerStatusPosition;
    /**
     * Taken from the row when the screen opens. The project and task names stay as loaded and tell
     * the Done handler which task and project the assignment was moved away from; storedStatus is
     * refreshed by the text watchers.
     */
    private String storedProjectName;
    private String storedTaskName;
    private String storedStatus;
    public TextView empNameText;
    public EditText numDaysAssignedText;
    public EditText startDateText;
    public ListView resActionlist;
    /**
     * Shared handle and cursors; the label loaders, the status listener, the watchers,
     * checkIfTaskFullyAssigned and updateAssignment each overwrite one or more of them with a
     * fresh handle or query.
     */
    public SQLiteDatabase db;
    public Cursor cursor;
    public Cursor cursorCostCalc;
    public Spinner statusSpinner;
    public TextView costText;
    /**
     * Row id from the intent; a missing extra gives 0, which sends the screen back to the main
     * activity unless a row with _id 0 exists.
     */
    public int assignmentID;
    public ListAdapter adapter;
    private ImageButton updateDoneButton;
    /**
     * updateFlag is kept equal to startDateFlag && numDaysFlag by the watchers and the status
     * listener, and the Done button refuses to save while it is false. All three start true, so an
     * untouched screen can be saved.
     */
    public boolean updateFlag = true;
    public boolean startDateFlag = true;
    public boolean numDaysFlag = true;
    /**
     * Results of the last updateTaskAllocStatus call: the percentage written to tasklist and the
     * estimate in hours it was divided by.
     */
    public int allocStatusUpdated;
    public int estimatedEffortsInHours;




    //Function to populate the task names dropdown list
    public List<String> getAllTaskLabels(){
        // Every taskDetail value of tasklist in the order the query returns them, with no "None"
        // entry; an empty table gives an empty list. The database and cursor are closed before
        // returning, and the shared db and cursor fields are left pointing at them.
        List<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT taskDetail FROM tasklist";
        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        cursor = db.rawQuery(selectQuery, null);

        if (cursor .moveToFirst()) {
            do{
                labels.add(cursor.getString(cursor.getColumnIndex("taskDetail")));

            }while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return labels;
    }


    //Function to populate the task status dropdown list
    public List<String> getAllStatusLabels(){
        // The order matters: the status listener below treats position 1 as "Incomplete" and 2 as
        // "Complete", and position 0 ("None") writes nothing.
        List<String> labels = new ArrayList<String>();

        labels.add(0,"None");
        labels.add(1,"Incomplete");
        labels.add(2,"Complete");

        return labels;
    }


    //Function to populate the project names dropdown list
    public List<String> getAllProjectLabels(){
        // Same pattern as getAllTaskLabels but over projectlist; onCreateView puts "None" in front
        // of the result so that the Done check has an unset value to reject.
        List<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT projectName FROM projectlist";
        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        cursor = db.rawQuery(selectQuery,null);

        if (cursor .moveToFirst()) {
            do{
                labels.add(cursor.getString(cursor.getColumnIndex("projectName")));

            }while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return labels;
    }


    //Function to handle spinner selection
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


    }


    /**
     * The fragment is the listener for the project and task spinners, and both handlers are empty,
     * so choosing a project or task only changes what the Done handler and updateAssignment read
     * from the spinners.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {


    }




    /**
     * Builds the screen for the row named by ASSIGNMENT_ID, or sends the user back when that row
     * is not there. Listener order matters here: the start date watcher is added before its
     * initial setText and the day count watcher after its own, so only the start date is checked
     * on load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The banner is part of the host activity's layout, so it is found through getActivity()
        // rather than rootView.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);

        this.rootView =  inflater.inflate(R.layout.fragment_updateassignment, container, false);


        assignmentID = getActivity().getIntent().getIntExtra("ASSIGNMENT_ID",0);

        updateDoneButton = (ImageButton) rootView.findViewById(R.id.updatedonebutton);

        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        // This cursor stays open through the whole set-up; its columns fill the label, the stored
        // names and the initial field values further down.
        Cursor cursorAssignment = db.rawQuery("SELECT * FROM assignmentlist tsk WHERE tsk._id = ?", new String[] { assignmentID+"" });


        //If assignment ID from the main activity matches, then continue to populate the fields.
        //Else, redirect to the main activity.
        if (cursorAssignment.getCount()==0){
            // The main activity is restarted with FRAGMENT_ID 3 and this one finished; rootView is
            // still returned below, with none of the fields filled or listeners attached.
            Intent tpIntent = new Intent(this.getActivity(), MainActivity.class);
            tpIntent.putExtra("FRAGMENT_ID", 3);
            startActivity(tpIntent);
            getActivity().finish();
        }
        else {

            // Only the first matching row is read.
            cursorAssignment.moveToFirst();


            //Fill in the resource name of this assignment
            empNameText = (TextView) rootView.findViewById(R.id.updateassignempname);
            empNameText.setText(cursorAssignment.getString(cursorAssignment.getColumnIndex("employeeName")));


            //Keep the currently assigned project, task and status
            storedProjectName = cursorAssignment.getString(cursorAssignment.getColumnIndex("projectName"));
            storedTaskName = cursorAssignment.getString(cursorAssignment.getColumnIndex("taskName"));
            storedStatus = cursorAssignment.getString(cursorAssignment.getColumnIndex("status"));


            //get all project names and store them in a list.
            //Note: That list is then converted to an array adapter.
            projectLables = getAllProjectLabels();
            // Putting "None" at index 0 shifts every project one place; getPosition below searches
            // this same list, so the stored project's index still lines up.
            projectLables.add(0, "None"); //Add "None" as 1st member of the list.


            //Now, get all task names and store them in a list
            taskLables = getAllTaskLabels();


            statusLables = getAllStatusLabels();


            //Now, we initalize all the dropdowns and add corresponding listeners
            projectNameSpinner = (Spinner) rootView.findViewById(R.id.updateassignprojectname);
            // These registrations point at the empty handlers of this class; the status spinner's
            // is replaced further down by its own listener, since a spinner keeps only the last
            // one set.
            projectNameSpinner.setOnItemSelectedListener(this);

            taskNameSpinner = (Spinner) rootView.findViewById(R.id.updateassigntaskname);
            taskNameSpinner.setOnItemSelectedListener(this);

            statusSpinner = (Spinner) rootView.findViewById(R.id.updateassignstatus);
            statusSpinner.setOnItemSelectedListener(this);



            //Assign array adapters to each dropdown
            projectDataAdapter = new ArrayAdapter<String> (getActivity(), android.R.layout.simple_spinner_item, projectLables);
            projectDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            taskNameDataAdapter = new ArrayAdapter<String> (getActivity(), android.R.layout.simple_spinner_item, taskLables);
            taskNameDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            statusDataAdapter = new ArrayAdapter<String> (getActivity(), android.R.layout.simple_spinner_item, statusLables);
            statusDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


            //Get the positions of corresponding values in the dropdown lists
            spinnerProjectPosition = projectDataAdapter.getPosition(storedProjectName);
            spinnerTaskPosition = taskNameDataAdapter.getPosition(storedTaskName);
            spinnerStatusPosition = statusDataAdapter.getPosition(storedStatus);


            //Attach array adapters to corresponding dropdown lists
            projectNameSpinner.setAdapter(projectDataAdapter);
            taskNameSpinner.setAdapter(taskNameDataAdapter);
            statusSpinner.setAdapter(statusDataAdapter);

            // Android spinners also report the initial selection to their listener once laid out,
            // so the status listener set below runs for the stored status when the screen first
            // shows; for "Incomplete" that rewrites the task and project status rows right away.
            projectNameSpinner.setSelection(spinnerProjectPosition);
            taskNameSpinner.setSelection(spinnerTaskPosition);
            statusSpinner.setSelection(spinnerStatusPosition);


            //Listener for Task Status field selection
            //Based on selection, the status is stored in the tables and updateFlag is reset
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }


                // Each choice is written at once, not when Done is pressed, so it stays in the
                // tables even if the user leaves without saving.
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                    // A status selection keeps the range checks' results: updateFlag is true only
                    // while both the start date and the day count are valid.
                    updateFlag = startDateFlag && numDaysFlag;
                    switch (position){


                        //Set the selected task status in the assignmentlist, tasklist and projectlist tables
                        case 1:

                            // The task and project are read from the saved row, not from the
                            // spinners, so an unsaved move to another task does not change which
                            // tasklist and projectlist rows are marked.
                            db = new DatabaseHelper(getActivity()).getWritableDatabase();
                            Cursor assignStatusCur1 = db.rawQuery("SELECT status, taskName, projectName FROM assignmentlist WHERE _id=?", new String[] { new Integer(assignmentID).toString() });
                            assignStatusCur1.moveToFirst();

                            ContentValues newdepdata = new ContentValues();
                            newdepdata.put("status", "Incomplete");
                            db.update("assignmentlist", newdepdata, "_id='" + assignmentID + "'", null);
                            // The task's name ties the tables together: assignmentlist.taskName
                            // matches tasklist.taskDetail, and projectName matches across
                            // assignmentlist and projectlist.
                            db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + assignStatusCur1.getString(assignStatusCur1.getColumnIndex("taskName"))});

                            ContentValues newdepdataPjt = new ContentValues();
                            newdepdataPjt.put("currStatus", "Incomplete");
                            db.update("projectlist", newdepdataPjt, "projectName=?", new String[]{"" + assignStatusCur1.getString(assignStatusCur1.getColumnIndex("projectName"))});

                           break;


                        //Set the selected task status in the assignmentlist table
                        case 2:

                            // Only the assignment row is marked Complete here; whether the task
                            // and project become Complete is decided later by updateTaskStatus and
                            // updateProjectStatus on Done.
                            db = new DatabaseHelper(getActivity()).getWritableDatabase();
                            Cursor assignStatusCur2 = db.rawQuery("SELECT status FROM assignmentlist WHERE _id=?", new String[] { new Integer(assignmentID).toString() });
                            assignStatusCur2.moveToFirst();

                            ContentValues newdepdata2 = new ContentValues();
                            newdepdata2.put("status", "Complete");
                            db.update("assignmentlist", newdepdata2, "_id='" + assignmentID + "'", null);

                            break;
                        // Position 0, "None", changes nothing in the tables.
                        default:
                            break;

                    }

                }


            });


            //Restrict the selection of date using the date picker dialog
            startDateText = (EditText) rootView.findViewById(R.id.updateassignstartdate);
            // With TYPE_NULL no soft keyboard opens for the field, so its text comes from the date
            // picker or from setText calls in this class.
            startDateText.setInputType(InputType.TYPE_NULL);


            //Add a Text Watcher to the Start Date edit text
            startDateText = (EditText) rootView.findViewById(R.id.updateassignstartdate);
            startDateText.setInputType(InputType.TYPE_NULL);
            // This watcher is attached before the stored start date is put into the field further
            // down. That setText therefore runs the range checks once on the initial value, whose
            // result is set aside there.
            startDateText.addTextChangedListener(new TextWatcher() {


                //Check here if the text is within range
                //If so, check if the date is within range
                @Override
                public void afterTextChanged(Editable s) {
                    // The date check only runs if the text check passed. updateFlag carries the
                    // result of both fields to the Done button.
                    startDateFlag = RulesEngine.isTextWithinRange(startDateText);
                    if(startDateFlag)
                           startDateFlag = RulesEngine.isDateWithinRange(startDateText);
                    updateFlag = startDateFlag && numDaysFlag;
                    // Only a valid date goes on to re-read the row. The status update writes back
                    // the value just read, so the row keeps its status, and the spinner is then
                    // moved to that saved status; if that moves it, the status listener runs
                    // again.
                    if(startDateFlag){
                        db = new DatabaseHelper(getActivity()).getWritableDatabase();
                        Cursor assignStatusCur1 = db.rawQuery("SELECT status FROM assignmentlist WHERE _id=?", new String[]{new Integer(assignmentID).toString()});
                        assignStatusCur1.moveToFirst();

                        ContentValues newdepdata = new ContentValues();
                        newdepdata.put("status", assignStatusCur1.getString(assignStatusCur1.getColumnIndex("status")));
                        db.update("assignmentlist", newdepdata, "_id='" + assignmentID + "'", null);

                        //Populate the existing task status into the status dropdown
                        storedStatus = assignStatusCur1.getString(assignStatusCur1.getColumnIndex("status"));
                        // A saved status outside the three labels gives -1 here.
                        spinnerStatusPosition = statusDataAdapter.getPosition(storedStatus);
                        statusSpinner.setSelection(spinnerStatusPosition);




                    }

                }


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }


            });


            //Set an On-click listener for start date edit text
            startDateText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // The picker writes its result into startDateText, which runs the watcher
                    // above.
                    showDatePickerDialog(v);



                }

            });



            //Set the initial start date text
            startDateText.setText(cursorAssignment.getString(cursorAssignment.getColumnIndex("startDate")));
            // The stored start date stands even once it has passed; only a newly picked one is
            // held to the range.
            startDateFlag = true;
            // numDaysFlag is still true at this point, so this matches startDateFlag &&
            // numDaysFlag.
            updateFlag = true;


            //Set the initial number of days assigned text
            numDaysAssignedText = (EditText) rootView.findViewById(R.id.updateassignnumdaysassigned);
            // This setText runs before the watcher below is added, so the stored day count is not
            // checked and numDaysFlag stays true until the user edits the field.
            numDaysAssignedText.setText(cursorAssignment.getString(cursorAssignment.getColumnIndex("numDaysAssigned")));


            //Add a Text Watcher to numDaysAssignedText
            numDaysAssignedText.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {

                    // Same pattern as the start date: the text check first, then the day range.
                    // Either one failing leaves updateFlag false until the field is corrected.
                    numDaysFlag = RulesEngine.isTextWithinRange(numDaysAssignedText);
                    if(numDaysFlag)
                        numDaysFlag = RulesEngine.isNumDaysWithinRange(numDaysAssignedText);
                    updateFlag = startDateFlag && numDaysFlag;
                    // As with the start date, a valid count re-reads the saved status, writes it
                    // back unchanged and puts the status spinner on it.
                    if(numDaysFlag){
                        db = new DatabaseHelper(getActivity()).getWritableDatabase();
                        Cursor assignStatusCur = db.rawQuery("SELECT status FROM assignmentlist WHERE _id=?", new String[]{new Integer(assignmentID).toString()});
                        assignStatusCur.moveToFirst();

                        ContentValues newdepdata = new ContentValues();
                        newdepdata.put("status", assignStatusCur.getString(assignStatusCur.getColumnIndex("status")));
                        db.update("assignmentlist", newdepdata, "_id='" + assignmentID + "'", null);


                        //Set the existing task status in the status dropdown
                        storedStatus = assignStatusCur.getString(assignStatusCur.getColumnIndex("status"));
                        spinnerStatusPosition = statusDataAdapter.getPosition(storedStatus);
                        statusSpinner.setSelection(spinnerStatusPosition);

                    }
                }


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }


            });


            //Set the initial cost text
            costText = (TextView) rootView.findViewById(R.id.updateassigncost);
            // The cost shown is the stored one; it is recalculated only inside updateAssignment
            // and is not refreshed on screen.
            costText.setText(cursorAssignment.getString(cursorAssignment.getColumnIndex("cost")));



            //Logic for handling the actions once all the data is filled and clicked on "DONE"
            updateDoneButton.setOnClickListener(new View.OnClickListener() {
                // matches() needs the whole text to match, so only a selection of exactly "None"
                // or an empty field counts as unfilled; the status spinner is not part of this
                // check, and updateFlag adds the range results of both fields.
                @Override
                public void onClick(View view) {


                    // Basic validation of all supplied data
                    // If any unfilled details are found, raise an alert.
                    // Else, continue to update details in all corresponding tables.
                    if (((Spinner) rootView.findViewById(R.id.updateassignprojectname)).getSelectedItem().toString().matches("None")
                            ||
                            ((Spinner) rootView.findViewById(R.id.updateassigntaskname)).getSelectedItem().toString().matches("None")
                            ||
                            ((EditText) rootView.findViewById(R.id.updateassignstartdate)).getText().toString().matches("")
                            ||
                            ((EditText) rootView.findViewById(R.id.updateassignnumdaysassigned)).getText().toString().matches("")
                            ||
                            (updateFlag == false)) {


                        // The alert only informs; nothing is saved and the screen stays open.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
                        alertDialog.setTitle("Update Alert");
                        alertDialog.setMessage("Please fill all the required fields with valid data");
                        alertDialog.show();


                    } else {


                        //Check here if the task is fully assigned
                        //If yes, alert and recalculate the task, project and resource details
                        //Else, update the assignment, recalculate and return to the main activity
                        if (checkIfTaskFullyAssigned(((Spinner) rootView.findViewById(R.id.updateassigntaskname)).getSelectedItem().toString())) {


                            // This branch does not save the edited fields. It only recalculates
                            // the selected task, its project and the resource from what is already
                            // stored, including any status written earlier by the status spinner,
                            // and stays on this screen.
                            Toast.makeText(getActivity(), "This task is already 100% assigned", Toast.LENGTH_LONG).show();
                            updateTaskAllocStatus(taskNameSpinner.getSelectedItem().toString());
                            updateTaskStatus(taskNameSpinner.getSelectedItem().toString());
                            updateTaskEndDate(taskNameSpinner.getSelectedItem().toString());
                            updateProjectStatus(projectNameSpinner.getSelectedItem().toString());
                            updateProjectCost(projectNameSpinner.getSelectedItem().toString());
                            updateProjectRevenue(projectNameSpinner.getSelectedItem().toString());
                            updateProjectEndDate(projectNameSpinner.getSelectedItem().toString());
                            updateResourceTasks(empNameText.getText().toString());


                        } else {



                            // A failed save returns before any recalculation, leaving the other
                            // tables untouched. updateTaskAllocStatus comes first because
                            // updateTaskStatus and updateTaskEndDate read the allocStatus it
                            // writes; the task steps come before the project ones because
                            // updateProjectStatus reads task statuses and updateProjectEndDate
                            // reads task deadlines.
                            if (!updateAssignment()) return;
                            updateTaskAllocStatus(taskNameSpinner.getSelectedItem().toString());
                            updateTaskStatus(taskNameSpinner.getSelectedItem().toString());
                            updateTaskEndDate(taskNameSpinner.getSelectedItem().toString());
                            updateProjectStatus(projectNameSpinner.getSelectedItem().toString());
                            updateProjectCost(projectNameSpinner.getSelectedItem().toString());
                            updateProjectRevenue(projectNameSpinner.getSelectedItem().toString());
                            updateProjectEndDate(projectNameSpinner.getSelectedItem().toString());
                            // The resource's task list is rebuilt from every assignment naming
                            // this employee.
                            updateResourceTasks(empNameText.getText().toString());
                            // The task and project the assignment was moved from (the same ones
                            // when it was not moved) are recalculated too.
                            updateTaskAllocStatus(storedTaskName);
                            updateTaskStatus(storedTaskName);
                            updateTaskEndDate(storedTaskName);
                            updateProjectStatus(storedProjectName);
                            updateProjectCost(storedProjectName);
                            updateProjectRevenue(storedProjectName);
                            updateProjectEndDate(storedProjectName);


                            // FRAGMENT_ID 5 is passed to the restarted main activity, and this
                            // activity is finished afterwards.
                            Intent tpIntent = new Intent(getActivity(), MainActivity.class);
                            tpIntent.putExtra("FRAGMENT_ID", 5);
                            startActivity(tpIntent);


                            getActivity().finish();


                        }


                    }

                }

            });


        }


        return rootView;

    }



    //Function to recalculate the end date of project and update it into projectlist table
    public void updateProjectEndDate(String projName){

        // The latest task deadline becomes the project's currEndDate. endDate starts as the
        // current date, and if a parse below fails that current date is what gets written.
        Date endDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

        // The ORDER BY below reads fixed character positions, so it relies on every deadline
        // having a two-digit month, day and year, as the MM/dd/yy formatter writes them.
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();
        // ORDER BY compares the stored MM/dd/yy text rearranged as year, month, day, so the first
        // row is the latest deadline. For example, 01/05/16 sorts above 12/01/15.
        Cursor cursorCurrEndDate = db.rawQuery("SELECT deadline FROM tasklist WHERE projectName = ? ORDER BY substr(deadline, 7, 2) || substr(deadline, 1, 2) || substr(deadline, 4, 2) DESC", new String[]{projName});
        // A project with no tasks gets the date parsed from the literal "0/0/00" instead.
        if (cursorCurrEndDate.getCount()>0){

            cursorCurrEndDate.moveToFirst();

            try {
                endDate = dateFormat.parse(cursorCurrEndDate.getString(cursorCurrEndDate.getColumnIndex("deadline")));
            }catch (Exception e){

                e.printStackTrace();
            }

        }
        else {

            try {
                endDate = dateFormat.parse("0/0/00");

            }catch (Exception e){

                e.printStackTrace();
            }

        }


        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        newdepdata.put("currEndDate", dateFormat.format(endDate));
        // Every projectlist row with this name is updated.
        db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});

    }




    //Function to recalculate the end date of given task and update it into tasklist table
    public void updateTaskEndDate(String tskName){

        // Works out the task's deadline by chaining its assignments, and needs
        // updateTaskAllocStatus to have run first, since the branch below reads the stored
        // allocStatus. A task that is not fully allocated, or has no assignments, gets the date
        // parsed from "0/0/00".
        Date assignedStartDate = new Date();
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();
        Cursor effortsEstimatedFromDB = db.rawQuery("SELECT estimatedEfforts, startDate FROM tasklist WHERE taskDetail=?",new String[]{""+tskName});
        effortsEstimatedFromDB.moveToFirst();

        // Estimated hours; divided by 8 further down to give working days.
        Double hoursOriginallyEstimated = new Double(effortsEstimatedFromDB.getInt(effortsEstimatedFromDB.getColumnIndex("estimatedEfforts")));
        Double hoursExcess = new Double(0);
        Double hoursWorkdoneAccumulated = new Double(0);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
        Calendar calendar = Calendar.getInstance();
        Date taskStartDate = new Date();
        Date workContinueDate;
        Double totalHoursWorked = new Double(0);

        // If parsing fails, taskStartDate keeps the current date.
        try {
            taskStartDate = dateFormat.parse(effortsEstimatedFromDB.getString(effortsEstimatedFromDB.getColumnIndex("startDate")));
        }catch (Exception e){

        }

        workContinueDate = taskStartDate;

        // The chain starts from the date parsed from "0/0/00", not from the task start assigned
        // just above.
        try {
            workContinueDate = dateFormat.parse("0/0/00");
        }catch (Exception e){
        }

        if (getTaskAllocationStatus(tskName)<100){
            /* This physically means that the task is under-allocated and hence, doesnt end*/

            try {
                workContinueDate = dateFormat.parse("0/0/00");
            }catch (Exception e){

            }

            db = new DatabaseHelper(getActivity()).getWritableDatabase();
            ContentValues newdepdata = new ContentValues();
            newdepdata.put("deadline", dateFormat.format(workContinueDate));
            db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});

        }
        else{

            Cursor cursorAll = db.rawQuery("SELECT taskName, employeeName, numDaysAssigned, startDate FROM assignmentlist WHERE taskName = ?",
                    new String[]{"" + tskName});
            cursorAll.moveToFirst();
            // No assignments at all leads to the else branch below, which writes the same "0/0/00"
            // date as an under-allocated task.
            if (cursorAll.getCount() > 0) {

                String[] allNameList = new String[cursorAll.getCount()];

                // The query has no ORDER BY, so assignments are chained in the order SQLite
                // returns them. One that starts on the chain's current date extends it, one that
                // starts later moves the chain to its own start first, and one that starts earlier
                // leaves it unchanged.
                for(int j=0; j<cursorAll.getCount(); j++){
                    cursorAll.moveToPosition(j);

                    allNameList[j] = cursorAll.getString(cursorAll.getColumnIndex("employeeName"));


                    try{
                        assignedStartDate = dateFormat.parse(cursorAll.getString(cursorAll.getColumnIndex("startDate")));

                    }catch (Exception e){

                        e.printStackTrace();
                    }

                    // Dates are compared as formatted MM/dd/yy text, so only the calendar day
                    // counts.
                    if(dateFormat.format(assignedStartDate).equals(dateFormat.format(workContinueDate))) {/*The assignment starts on the date the work continues from*/

                        // (days*8)/8 gives the day count back and intValue drops any fraction: 5
                        // days gives addUpDate(date, 4), so a Monday start ends on Friday; 2.5
                        // days gives 1.
                        workContinueDate = addUpDate(workContinueDate, Double.valueOf((cursorAll.getDouble(cursorAll.getColumnIndex("numDaysAssigned")) * 8) / 8).intValue()-1);

                    }


                    else if(assignedStartDate.after(workContinueDate)){         /*This means that the resource time started after task started for this person*/


                        workContinueDate = assignedStartDate;

                        workContinueDate = addUpDate(workContinueDate, Double.valueOf((cursorAll.getDouble(cursorAll.getColumnIndex("numDaysAssigned"))*8)/8).intValue()-1);

                    }


                }

                // If the chain ends on the task's start day, the original estimate is used
                // instead: 40 hours gives 40/8 - 1 = 4 working days after that day.
                if(dateFormat.format(taskStartDate).equals(dateFormat.format(workContinueDate))) {    /*This means that no resources ended before the original date estimate of the task*/

                    workContinueDate = addUpDate(workContinueDate, Double.valueOf((hoursOriginallyEstimated/8)).intValue()-1);
                }

                db = new DatabaseHelper(getActivity()).getWritableDatabase();
                ContentValues newdepdata = new ContentValues();
                newdepdata.put("deadline", dateFormat.format(workContinueDate));
                db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});


            } else {
                try {
                    workContinueDate = dateFormat.parse("0/0/00");
                }catch (Exception e){

                    e.printStackTrace();
                }

                db = new DatabaseHelper(getActivity()).getWritableDatabase();
                ContentValues newdepdata = new ContentValues();
                newdepdata.put("deadline", dateFormat.format(workContinueDate));
                db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});

            }
        }

    }



    //Function to update list of tasks assigned to each resource
    public void updateResourceTasks(String resourceName){

        // Rebuilds the employee's taskList column from the distinct task names in assignmentlist,
        // each followed by ";", so tasks Design and Build give "Design;Build;", or "None" when the
        // employee has no assignments. The employee row is found by firstName, which is the value
        // assignments store as employeeName.
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();
        Cursor cursorNewUnique;
        cursorNewUnique = db.rawQuery("SELECT DISTINCT taskName FROM assignmentlist WHERE employeeName = ?", new String[] {""+resourceName});
        cursorNewUnique.moveToFirst();
        String[] uniqueTaskNameList = new String[cursorNewUnique.getCount()];
        String taskNameList = "";
        if(cursorNewUnique.getCount() > 0) {

            for(int j=0; j<cursorNewUnique.getCount(); j++){

                cursorNewUnique.moveToPosition(j);
                uniqueTaskNameList[j] = cursorNewUnique.getString(cursorNewUnique.getColumnIndex("taskName"));
                taskNameList = taskNameList + uniqueTaskNameList[j] + ";";

            }


        }else{


            taskNameList = "None";


        }


        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        newdepdata.put("taskList", taskNameList);
        db.update("employee", newdepdata, "firstName=?", new String[]{"" + resourceName});


    }



    //Function to add extra days to a given date
    // It takes into consideration weekends and adds one day for corresponding number of days landing in weekends
    public Date addUpDate(Date today, int numDaysToAdd){

        // Counts numDaysToAdd working days forward, after first moving a Saturday or Sunday start
        // to the next Monday. Two checks in a row are needed because a Saturday becomes Sunday
        // after the first step. For example, a Friday with 1 day to add steps to Saturday, then
        // Sunday, then Monday; a Monday with 4 gives the Friday. Zero or a negative count returns
        // the start, moved off a weekend if needed.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
        String selectedDate = dateFormat.format(today);

        calendar.setTime(today);


        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
            calendar.add(Calendar.DATE, 1);

        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
            calendar.add(Calendar.DATE, 1);

        }

        for(int i = 0 ; i < numDaysToAdd ; i++ ){

            calendar.add(Calendar.DATE, 1);

            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                calendar.add(Calendar.DATE, 1);

            }

            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                calendar.add(Calendar.DATE, 1);

            }
        }

        return calendar.getTime();

    }



    //Function now not in use
    //To find all the over-lapping tasks of a given resource
    public void updateResourceOverlappingTasks(String resourceName){

        // Compares every pair of the resource's assignments with different task names and, for
        // each pair whose dates touch or overlap, appends the first task's name to a string
        // written to the employee's allocStatus column. Ends here are addUpDate(start,
        // numDaysAssigned), one working day later than the ends updateTaskEndDate works out.
        Date checkToAssignTaskEndDate;
        Date checkToAssignTaskStartDate = new Date();
        Date newAssignTaskEndDate;
        Date newAssignTaskStartDate = new Date();


        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
        String overlappingTasks = "";

        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();
        Cursor cursor1 = db.rawQuery("SELECT taskName, startDate, numDaysAssigned FROM assignmentlist WHERE employeeName = ?",
                new String[] {""+resourceName});
        cursor1.moveToFirst();
        Cursor cursor2 = db.rawQuery("SELECT taskName, startDate, numDaysAssigned FROM assignmentlist WHERE employeeName = ?",
                new String[] {""+resourceName});
        cursor2.moveToFirst();

        // No assignments writes "None"; assignments with no overlaps write an empty string.
        if (cursor1.getCount() > 0) {

            for(int i=0; i<cursor1.getCount(); i++) {

                cursor1.moveToPosition(i);

                try {

                    newAssignTaskStartDate = dateFormat.parse(cursor1.getString(cursor1.getColumnIndex("startDate")));

                }catch (Exception e){

                    e.printStackTrace();

                }

                newAssignTaskEndDate = addUpDate(newAssignTaskStartDate,  cursor1.getInt(cursor1.getColumnIndex("numDaysAssigned")));


                // Each pair appends at most once because the tests form one else-if chain, but a
                // task overlapping several others is appended once per match, with "; " or ";" as
                // separator depending on which test matched.
                for (int k=0; k<cursor2.getCount(); k++){

                    cursor2.moveToPosition(k);
                    try {
                        checkToAssignTaskStartDate = dateFormat.parse(cursor2.getString(cursor2.getColumnIndex("startDate")));
                    }catch (Exception e){

                        e.printStackTrace();
                    }

                    checkToAssignTaskEndDate = addUpDate(checkToAssignTaskStartDate, cursor2.getInt(cursor2.getColumnIndex("numDaysAssigned")));




                    if (dateFormat.format(newAssignTaskStartDate).equals(dateFormat.format(checkToAssignTaskStartDate)) && !(cursor1.getString(cursor1.getColumnIndex("taskName")).equals(cursor2.getString(cursor2.getColumnIndex("taskName"))))) {

                        overlappingTasks = overlappingTasks + cursor1.getString(cursor1.getColumnIndex("taskName")) + "; ";

                    } else if (dateFormat.format(newAssignTaskStartDate).equals(dateFormat.format(checkToAssignTaskEndDate)) && !(cursor1.getString(cursor1.getColumnIndex("taskName")).equals(cursor2.getString(cursor2.getColumnIndex("taskName"))))) {

                        overlappingTasks = overlappingTasks + cursor1.getString(cursor1.getColumnIndex("taskName")) + "; ";

                    } else if (dateFormat.format(newAssignTaskEndDate).equals(dateFormat.format(checkToAssignTaskStartDate)) && !(cursor1.getString(cursor1.getColumnIndex("taskName")).equals(cursor2.getString(cursor2.getColumnIndex("taskName"))))) {

                        overlappingTasks = overlappingTasks + cursor1.getString(cursor1.getColumnIndex("taskName"))+ ";";

                    } else if (dateFormat.format(newAssignTaskEndDate).equals(dateFormat.format(checkToAssignTaskEndDate)) && !(cursor1.getString(cursor1.getColumnIndex("taskName")).equals(cursor2.getString(cursor2.getColumnIndex("taskName"))))) {

                        overlappingTasks = overlappingTasks + cursor1.getString(cursor1.getColumnIndex("taskName")) + ";";

                    } else if (newAssignTaskStartDate.after(checkToAssignTaskStartDate) && newAssignTaskStartDate.before(checkToAssignTaskEndDate) && !(cursor1.getString(cursor1.getColumnIndex("taskName")).equals(cursor2.getString(cursor2.getColumnIndex("taskName"))))) {
                        overlappingTasks = overlappingTasks + cursor1.getString(cursor1.getColumnIndex("taskName")) + ";";

                    } else if (newAssignTaskEndDate.after(checkToAssignTaskStartDate) && newAssignTaskEndDate.before(checkToAssignTaskEndDate) && !(cursor1.getString(cursor1.getColumnIndex("taskName")).equals(cursor2.getString(cursor2.getColumnIndex("taskName"))))) {

                        overlappingTasks = overlappingTasks + cursor1.getString(cursor1.getColumnIndex("taskName")) + ";";

                    }


                }




            }

        }else{

            overlappingTasks = "None";


        }


        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        newdepdata.put("allocStatus", overlappingTasks);
        db.update("employee", newdepdata, "firstName=?", new String[]{"" + resourceName});






    }



    //Function to recalculate and update the allocation status of a task in the table
    public void updateTaskAllocStatus(String tskName){

        // Sums eight hours per assigned day over all assignments of the task, so 3 and 2 days give
        // 40 hours, and stores the share of the estimated hours as a whole percentage in
        // tasklist.allocStatus and in allocStatusUpdated.
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();
        Cursor taskCursor,assignmentsCursor;
        taskCursor = db.rawQuery("SELECT allocStatus, estimatedEfforts FROM tasklist WHERE taskDetail = ?", new String[]{""+tskName});
        taskCursor.moveToFirst();
        assignmentsCursor = db.rawQuery("SELECT taskName, numDaysAssigned FROM assignmentlist WHERE taskName = ?", new String[]{""+tskName});
        assignmentsCursor.moveToFirst();



        estimatedEffortsInHours = taskCursor.getInt(taskCursor.getColumnIndex("estimatedEfforts"));
        int alreadyAllocatedHours = 0;


        for(int cc=0; cc<assignmentsCursor.getCount(); cc++){

            assignmentsCursor.moveToPosition(cc);
            alreadyAllocatedHours += assignmentsCursor.getInt(assignmentsCursor.getColumnIndex("numDaysAssigned")) * 8;


        }





        // The percentage is integer math. For example, 40*100/50 =
        // 80, and 56*100/60 = 93 with the fraction dropped. Values above 100 are kept. An estimate
        // of 0 hours makes this integer division throw ArithmeticException.
        allocStatusUpdated = alreadyAllocatedHours*100/estimatedEffortsInHours;

        ContentValues newdepdata = new ContentValues();
        newdepdata.put("allocStatus", allocStatusUpdated);
        db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});





    }



    //Function to update the task status to "Complete", if all the assigned resources have completed their tasks
    public void updateTaskStatus(String tskName){

        // A task with no row is left alone. Under 100% allocation it is Incomplete; at 100% or
        // more it is Complete unless an assignment's status is exactly "Incomplete", so
        // assignments still at "None" do not hold it back.
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();
        Cursor cursorTaskStatus = db.rawQuery("SELECT allocStatus, status from tasklist WHERE taskDetail=?",new String[]{""+tskName});
        if(cursorTaskStatus.getCount() != 0) {

            cursorTaskStatus.moveToFirst();
            // Values above 100, which updateTaskAllocStatus keeps, also count as fully allocated
            // here.
            if (cursorTaskStatus.getInt(cursorTaskStatus.getColumnIndex("allocStatus")) >= 100) {

                Cursor cursorAllAssignStatus = db.rawQuery("SELECT * from assignmentlist WHERE taskName=?", new String[]{tskName});
                cursorAllAssignStatus.moveToFirst();

                //This is to check whether all resources are "Complete", and if so, set the task status to "Complete"
                for(int i=0; i<cursorAllAssignStatus.getCount(); i++){

                    cursorAllAssignStatus.moveToPosition(i);
                    if(cursorAllAssignStatus.getString(cursorAllAssignStatus.getColumnIndex("status")).matches("Incomplete")){

                        db = new DatabaseHelper(getActivity()).getWritableDatabase();
                        ContentValues newdepdata = new ContentValues();
                        newdepdata.put("status", "Incomplete");
                        db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});

                        return;

                    }



                }


                db = new DatabaseHelper(getActivity()).getWritableDatabase();
                ContentValues newdepdata = new ContentValues();
                newdepdata.put("status", "Complete");
                db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});



            }
            else{

                db = new DatabaseHelper(getActivity()).getWritableDatabase();
                ContentValues newdepdata = new ContentValues();
                newdepdata.put("status", "Incomplete");
                db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});

            }

        }



    }



    //Function to recalculate and update the project cost
    public void updateProjectCost(String projName){

        // Adds the cost column of every assignment of the project and stores the sum as
        // currResourceCost; a project with no assignments gets 0.
        int totalCost = 0;
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();
        Cursor cursorCost = db.rawQuery("SELECT cost FROM assignmentlist WHERE projectName = ?", new String[]{"" + projName});
        if (cursorCost.getCount() > 0) {

            cursorCost.moveToFirst();

            for (int ct = 0; ct < cursorCost.getCount(); ct++) {
                cursorCost.moveToPosition(ct);
                totalCost += cursorCost.getInt(cursorCost.getColumnIndex("cost"));
            }


        }

        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        newdepdata.put("currResourceCost", totalCost);
        db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});

    }



    //Function to recalculate and update the project revenue
    public void updateProjectRevenue(String projName){

        // Only "Hourly Charged" projects, compared without regard to case, are recalculated: each
        // assignment adds hourlyrate * 8 * numDaysAssigned for every employee row with that first
        // name whose title has a roleconfig rate, so a rate of 50 over 3 days adds 1200. An
        // employee with no matching title or rate adds nothing.
        int rcount;
        int totalRevenue = 0;
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();


        Cursor cursorProjectType = db.rawQuery("SELECT projectType FROM projectlist WHERE projectName=?", new String[]{""+projName});
        cursorProjectType.moveToFirst();



        if (cursorProjectType.getString(cursorProjectType.getColumnIndex("projectType")).equalsIgnoreCase("Hourly Charged")){



            Cursor cursorEmployees = db.rawQuery("SELECT employeeName, numDaysAssigned FROM assignmentlist WHERE projectName = ?", new String[]{""+projName});

            if (cursorEmployees.getCount() > 0) {

                cursorEmployees.moveToFirst();

                for (int ecount = 0; ecount < cursorEmployees.getCount(); ecount++) {

                    cursorEmployees.moveToPosition(ecount);

                    Cursor cursorRole = db.rawQuery("SELECT title FROM employee WHERE firstName=?",new String[]{cursorEmployees.getString(cursorEmployees.getColumnIndex("employeeName"))});


                    if (cursorRole.getCount() > 0) {

                        cursorRole.moveToFirst();

                        for (rcount = 0; rcount < cursorRole.getCount(); rcount++) {

                            cursorRole.moveToPosition(rcount);

                            Cursor cursorRate = db.rawQuery("SELECT hourlyrate FROM roleconfig WHERE role = ?", new String[]{cursorRole.getString(cursorRole.getColumnIndex("title"))});

                            if (cursorRate.getCount() > 0) {

                                cursorRate.moveToFirst();
                                totalRevenue += cursorRate.getInt(cursorRate.getColumnIndex("hourlyrate")) * 8 * cursorEmployees.getInt(cursorEmployees.getColumnIndex("numDaysAssigned"));


                            }


                        }


                    }

                }


            } else {
                totalRevenue = 0;
            }

        }else{

            // Other project types keep their estimate: it is read and written back. The loop never
            // moves the cursor, so with several matching rows it adds the first row's value once
            // per row.
            Cursor cursorRevenue = db.rawQuery("SELECT currRevenueEstimate FROM projectlist WHERE projectName = ?", new String[]{""+projName});

            if (cursorRevenue.getCount() > 0) {

                cursorRevenue.moveToFirst();

                for (int cct = 0; cct < cursorRevenue.getCount(); cct++) {

                    totalRevenue += cursorRevenue.getInt(cursorRevenue.getColumnIndex("currRevenueEstimate"));

                }

            }

            }











            db = new DatabaseHelper(getActivity()).getWritableDatabase();
            ContentValues newdepdata = new ContentValues();
            newdepdata.put("currRevenueEstimate", totalRevenue);
            db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});

    }



    //Function to recalculate an update the project status
    public void updateProjectStatus(String projName){

        // Marks the project Incomplete as soon as one of its tasks is exactly "Incomplete",
        // otherwise Complete; a project with no tasks is not written. It reads the task statuses
        // that updateTaskStatus writes, so it has to run after it.
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();
        Cursor cursorAllTasksStatus = db.rawQuery("SELECT status from tasklist WHERE projectName=?",new String[]{""+projName});
        if(cursorAllTasksStatus.getCount() != 0) {


            cursorAllTasksStatus.moveToFirst();

            //This is to check whether all tasks are "Complete", and if so, set the project status to "Complete"
            for(int i=0; i<cursorAllTasksStatus.getCount(); i++){

                cursorAllTasksStatus.moveToPosition(i);

                if(cursorAllTasksStatus.getString(cursorAllTasksStatus.getColumnIndex("status")).matches("Incomplete")){

                    db = new DatabaseHelper(getActivity()).getWritableDatabase();
                    ContentValues newdepdata = new ContentValues();
                    newdepdata.put("currStatus", "Incomplete");
                    db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});

                    return;

                }


            }


            db = new DatabaseHelper(getActivity()).getWritableDatabase();
            ContentValues newdepdata = new ContentValues();
            newdepdata.put("currStatus", "Complete");
            db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});


        }

    }



    //Function to check if a given task is fully assigned or not
    public boolean checkIfTaskFullyAssigned(String taskName){

        // The subquery is correlated: taskDetail there refers to the outer tasklist row, and
        // IFNULL turns a task with no other assignments into 0. For example, other assignments of
        // 3 and 2 days against a 40-hour estimate give 5 * 8 * 100 / 40 = 100, so the task counts
        // as full.
        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        // The allocation is worked out as in updateTaskAllocStatus, but without this assignment's
        // own days, so that editing an assignment of a full task is not refused.
        Cursor cursorAllocStat = db.rawQuery("SELECT (SELECT IFNULL(SUM(numDaysAssigned), 0) FROM assignmentlist WHERE taskName = taskDetail AND _id <> ?) * 8 * 100 / estimatedEfforts AS allocStatus" +
                " from tasklist WHERE taskDetail =?", new String[]{"" + assignmentID, taskName});
        cursorAllocStat.moveToFirst();

        // Exactly 100 counts as full, so only a task with room left lets the save go ahead.
        if(cursorAllocStat.getInt(cursorAllocStat.getColumnIndex("allocStatus")) >= 100)
            return true;
        else
            return false;

    }



    //Function that actually updates the assignment information into the table
    public boolean updateAssignment(){

        // Saves the edited row in three writes: the fields from the form, then the cost, then the
        // fields again with the status. It returns true only when all three ran, and the Done
        // handler relies on that before recalculating anything.
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();

        try {


            ContentValues data = new ContentValues();

            // The employee name comes from the label, which shows the saved name, so an assignment
            // keeps its resource.
            data.put("employeeName", ((TextView) rootView.findViewById(R.id.updateassignempname)).getText().toString());
            data.put("projectName", ((Spinner) rootView.findViewById(R.id.updateassignprojectname)).getSelectedItem().toString());
            data.put("taskName", ((Spinner) rootView.findViewById(R.id.updateassigntaskname)).getSelectedItem().toString());
            data.put("startDate", ((EditText) rootView.findViewById(R.id.updateassignstartdate)).getText().toString());
            data.put("numDaysAssigned", ((EditText) rootView.findViewById(R.id.updateassignnumdaysassigned)).getText().toString());





            // This first write happens before the cost calculation. If anything after it throws,
            // these fields stay saved with the old cost, and the failure is shown below.
            db.update("assignmentlist", data, "_id='" + assignmentID + "'", null);



            // The WHERE test on the employee's first name keeps only employees with a matching
            // role, so this acts as an inner join; with no row, reading the cursor throws and the
            // catch below reports it.
            cursorCostCalc = db.rawQuery("SELECT rcg.avgmonthlycost, emp.title FROM roleconfig rcg LEFT OUTER JOIN employee emp ON rcg.role = emp.title WHERE emp.firstName =?", new String[]{""+empNameText.getText()});
            cursorCostCalc.moveToFirst();

            Integer monthlyCostCalculated = new Integer(cursorCostCalc.getInt(cursorCostCalc.getColumnIndex("avgmonthlycost")));
            // A day count that is not a whole number, such as "2.5", makes this throw
            // NumberFormatException, which also ends in the alert.
            Integer numDays = new Integer(numDaysAssignedText.getText().toString());
            // Monthly cost spread over 30 days in integer math: 6000 a month for 5 days gives
            // 6000*5/30 = 1000.
            Integer actualCostForTask = (monthlyCostCalculated * numDays)/30;

            ContentValues depdata = new ContentValues();
            depdata.put("cost", actualCostForTask);

            db.update("assignmentlist", depdata, "_id='" + assignmentID + "'", null);


            //Reload the updated assignment
            cursor = db.rawQuery("SELECT * FROM assignmentlist tsk WHERE tsk._id = ?", new String[] {assignmentID+""} );
            cursor.moveToFirst();

            // The status joins the same ContentValues, so this last write repeats the form fields
            // along with it.
            data.put("status", ((Spinner) rootView.findViewById(R.id.updateassignstatus)).getSelectedItem().toString());
            db.update("assignmentlist", data, "_id=" + assignmentID, null);


        }catch(Exception e){

            // The cost and status could not be worked out and saved, so the caller stops before
            // its recalculations and stays on this screen.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Update Alert");
            alertDialog.setMessage("The assignment could not be saved");
            alertDialog.show();
            return false;

        }
        return true;

    }



    @Override
    public void onAttach(Activity activity) {
        // The host must be MainActivity; the cast throws ClassCastException for any other
        // activity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                sectionNumber);
    }



    //Function to get the current task allocation status by consulting the table
    public int getTaskAllocationStatus(String tskName){


        // Returns the stored percentage rather than recomputing it, so it is only as current as
        // the last updateTaskAllocStatus for that task.
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();
        Cursor cursorAllocStatus = db.rawQuery("SELECT allocStatus from tasklist WHERE taskDetail = ?", new String[]{"" + tskName});
        cursorAllocStatus.moveToFirst();

        return cursorAllocStatus.getInt(cursorAllocStatus.getColumnIndex("allocStatus"));


    }



    //Function to display a popup for date to be set in.
    public void showDatePickerDialog(View v){


        // The picker gets a reference to this fragment and is also given it as target, so
        // onDateSet can find the fragment after the dialog has been recreated.
        DialogFragment newFragment = new DatePickerFragment();
        ((DatePickerFragment) newFragment).setUpdateAssignment(this);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");


    }



    /**
     * Dialog that writes the picked day into the owning fragment's start date field as MM/dd/yy.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        /**
         * Set by setUpdateAssignment and reloaded from getTargetFragment in onDateSet, because a
         * recreated dialog keeps its target fragment but not this field.
         */
        UpdateAssignmentFragment updateAssignmentFragment;

        public void setUpdateAssignment(UpdateAssignmentFragment updateAssignmentFragment){

            this.updateAssignmentFragment = updateAssignmentFragment;
            setTargetFragment(updateAssignmentFragment, 0);

        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){


            //Start the picker on today's date
            final Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed through
            // unchanged.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(),this,year,month,day);

        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day){

            updateAssignmentFragment = (UpdateAssignmentFragment) getTargetFragment();

            //Declare a SimpleDateFormat variable with the desired format

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

            // The picker's month is zero-based like Calendar's: picking 5 March 2016 arrives as
            // (2016, 2, 5) and is written as "03/05/16". Setting the text runs the start date
            // watcher, which then range-checks it.
            Calendar pickedCalendar = Calendar.getInstance();
            pickedCalendar.set(year, month, day);
            Date setDate = pickedCalendar.getTime();

            //Set the startDateText from here

            updateAssignmentFragment.startDateText.setText(dateFormat.format(setDate));


        }


    }




}
