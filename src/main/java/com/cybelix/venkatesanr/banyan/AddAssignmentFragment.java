/*
 * Lets the user assign the employee named by the RES_NAME intent extra to a project and task, then
 * keeps the derived columns of the tasklist, projectlist and employee tables in step with the
 * assignmentlist table. onCreateView fills the project and task spinners from the database and
 * validates the day count and start date through text watchers that share the numDaysFlag,
 * startDateFlag and addFlag fields. A valid click inserts a row through addNewAssignment and then
 * runs the update methods in a fixed order, because later ones read columns that earlier ones
 * write. Dates are stored as MM/dd/yy text, and working-day spans come from addUpDate. The nested
 * DatePickerFragment writes the picked date back into the start-date field.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * AddAssignmentFragment shows read-only fields as well as the fields to capture the data for a new assignment.
 * Adding an assignment updates the dependent/linked fields in the task, project and employee tables.
 */

public class AddAssignmentFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private Spinner taskNameSpinner, projectNameSpinner;
    private TextView statusText;
    private CharSequence mTitle = "Add Assignment";
    /**
     * Passed to MainActivity.onSectionAttached in onAttach to identify this screen.
     */
    public int sectionNumber = 40;
    private ImageButton assignButton, listAllAssignmentsButton;
    /**
     * Shared handle that several methods reassign. updateTaskAllocStatus uses it without opening
     * it, so a call that left it open must come first; checkIfTaskFullyAssigned and
     * addNewAssignment both do this.
     */
    public SQLiteDatabase db;
    public View rootView;
    private EditText startDateText;
    /**
     * Set by updateTaskAllocStatus from the task's estimatedEfforts and used as the divisor of the
     * allocation percentage.
     */
    public int estimatedEffortsInHours = 0;
    /**
     * Last allocation percentage computed by updateTaskAllocStatus and written to
     * tasklist.allocStatus.
     */
    public int allocStatusUpdated = 0;
    /**
     * Employee name read from the RES_NAME intent extra. It is shown on screen and used to look up
     * the employee's role cost in addNewAssignment.
     */
    public String resNAME;
    /**
     * Holds every assignmentlist row in addNewAssignment so the next _id can be taken from the
     * last row.
     */
    public Cursor cursor;
    /**
     * True only while both watched fields passed their last check. The click handler combines it
     * with the empty-field and placeholder checks.
     */
    public boolean addFlag = true;
    /**
     * Both start true, so addFlag stays true until a watcher first fires. The click handler's
     * empty-text checks cover fields that were never edited.
     */
    public boolean numDaysFlag = true, startDateFlag = true;

  /**
   * Reads every projectName from projectlist in query order and returns an empty list when the
   * table has no rows. The shared db field is reassigned here and closed before returning.
   */
  public List<String> getAllProjectLabels() {
        List<String> labels = new ArrayList<String>();

        // Select All Query
        String selectQuery = "SELECT projectName FROM projectlist";

        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(cursor.getColumnIndex("projectName")));
            } while (cursor.moveToNext());
        }

        // closing connection
        cursor.close();
        db.close();

        // returning lables
        return labels;
    }

    /**
     * Fixed labels in index order None, Complete, Incomplete, with no database access.
     */
    public List<String> getAllStatusLabels() {
        List<String> labels = new ArrayList<String>();

        labels.add(0, "None");
        labels.add(1, "Complete");
        labels.add(2, "Incomplete");

        // returning lables
        return labels;
    }

    /**
     * Uses the same pattern as getAllProjectLabels, over the taskDetail column of tasklist. These
     * names are the values that later queries match against taskDetail and
     * assignmentlist.taskName.
     */
    public List<String> getAllTasksLabels() {
        List<String> labels = new ArrayList<String>();

        // Select All Query
        String selectQuery = "SELECT taskDetail FROM tasklist";

        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(cursor.getColumnIndex("taskDetail")));
            } while (cursor.moveToNext());
        }

        // closing connection
        cursor.close();
        db.close();

        // returning lables
        return labels;
    }

    /**
     * Selections need no immediate handling, because the click handler reads the spinners' current
     * items directly.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //No action being currently done
    }

    public void onNothingSelected(AdapterView<?> arg0) {
        //No action being currently done
    }

    /**
     * Builds the form, loads the spinner data and attaches the watchers and button handlers. Both
     * label queries open and close the database, so no connection from this method is left open
     * when the view is returned.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ad banner belongs to the activity layout, so it is found through getActivity rather
        // than rootView and made visible for this screen.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);

        rootView = inflater.inflate(R.layout.fragment_addassignment, container, false);
        // Read from the activity's intent, so this screen depends on its caller setting the
        // RES_NAME extra.
        resNAME = getActivity().getIntent().getStringExtra("RES_NAME");

        TextView resAssignEmpName = (TextView) rootView.findViewById(R.id.resassignempname);
        resAssignEmpName.setText(resNAME);

        // Cleared before the watcher is attached, so clearing it does not trigger validation.
        EditText resAssignNumDaysAssigned = (EditText) rootView.findViewById(R.id.resassignnumdaysassigned);
        resAssignNumDaysAssigned.setText("");

        // Same view as resAssignNumDaysAssigned. The watcher below finds it again through rootView
        // on each change.
        final EditText resAssignNumDays = (EditText) rootView.findViewById(R.id.resassignnumdaysassigned);
        resAssignNumDays.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Range check first, then the day-count rule; numDaysFlag stays false if the first
                // check fails.
                numDaysFlag = RulesEngine.isTextWithinRange(((EditText) rootView.findViewById(R.id.resassignnumdaysassigned)));
                if (numDaysFlag) {
                    numDaysFlag = RulesEngine.isNumDaysWithinRange(((EditText) rootView.findViewById(R.id.resassignnumdaysassigned)));
                }
                // Recomputed after either field changes, so a valid day count cannot hide an
                // invalid date, and a valid date cannot hide an invalid day count.
                addFlag = numDaysFlag && startDateFlag;
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

        });

        // Cost is not computed on this screen. It is derived from the role's monthly cost when the
        // row is inserted.
        TextView resAssignCost = (TextView) rootView.findViewById(R.id.resassigncost);
        resAssignCost.setText("");

        // Index 0 becomes the "None" placeholder, so real tasks start at index 1. The project list
        // gets the same placeholder below.
        List<String> taskLables = getAllTasksLabels();
        taskLables.add(0, "None");

        final List<String> projectLables = getAllProjectLabels();
        projectLables.add(0, "None");

        List<String> statusLables = getAllStatusLabels();

        projectNameSpinner = (Spinner) rootView.findViewById(R.id.resassignproject);
        projectNameSpinner.setOnItemSelectedListener(this);

        taskNameSpinner = (Spinner) rootView.findViewById(R.id.resassigntaskname);
        taskNameSpinner.setOnItemSelectedListener(this);

        // Each new assignment starts as Incomplete, and addNewAssignment stores this text as the
        // row's status.
        statusText = (TextView) rootView.findViewById(R.id.resassignstatus);
        statusText.setText("Incomplete");

        ArrayAdapter<String> projectDataAdapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, projectLables);
        projectDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> taskNameDataAdapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, taskLables);
        taskNameDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> statusDataAdapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, statusLables);
        statusDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        projectNameSpinner.setAdapter(projectDataAdapter);

        // attaching data adapter to spinner
        taskNameSpinner.setAdapter(taskNameDataAdapter);

        startDateText = (EditText) rootView.findViewById(R.id.resassignstartdate);
        // TYPE_NULL keeps the soft keyboard from opening. The click listener below opens the date
        // picker, which writes MM/dd/yy text into this field.
        startDateText.setInputType(InputType.TYPE_NULL);

        startDateText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Runs whenever the picker sets new text. It uses the same two-step check as the
                // day count, with RulesEngine.isDateWithinRange as the second rule.
                startDateFlag = RulesEngine.isTextWithinRange(startDateText);
                if (startDateFlag) {
                    startDateFlag = RulesEngine.isDateWithinRange(startDateText);
                }
                addFlag = numDaysFlag && startDateFlag;
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

        });

        startDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

        assignButton = (ImageButton) rootView.findViewById(R.id.resassignbutton);
        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Index 0 of both spinners is the "None" placeholder, so a real project and task
                // must be picked. addFlag is true only while both watched fields are valid.
                if (!(((Spinner) rootView.findViewById(R.id.resassignproject)).getSelectedItem().toString().matches("None"))
                        && !(((Spinner) rootView.findViewById(R.id.resassigntaskname)).getSelectedItem().toString().matches("None"))
                        && !(((EditText) rootView.findViewById(R.id.resassignstartdate)).getText().toString().matches(""))
                        && !(((EditText) rootView.findViewById(R.id.resassignnumdaysassigned)).getText().toString().matches(""))
                        && addFlag) {
                    // addNewAssignment may insert nothing, either when the task is already fully
                    // allocated or when the insert fails. The updates below still run and
                    // recompute from the rows that exist. Its navigation to MainActivity is only
                    // requested, so this handler continues past it.
                    addNewAssignment();

                    // Must come first, because updateTaskStatus and updateTaskEndDate read the
                    // allocStatus it writes. It also reuses the db field that addNewAssignment
                    // left open.
                    updateTaskAllocStatus(taskNameSpinner.getSelectedItem().toString());
                    updateTaskStatus(taskNameSpinner.getSelectedItem().toString());
                    // Writes tasklist.deadline, which updateProjectEndDate reads further down.
                    updateTaskEndDate(taskNameSpinner.getSelectedItem().toString());
                    // Reads the status of every task in the project, including the one that
                    // updateTaskStatus just recomputed.
                    updateProjectStatus(projectNameSpinner.getSelectedItem().toString());
                    // Sums cost over all assignmentlist rows of the project, so a newly inserted
                    // row's cost is included.
                    updateProjectCost(projectNameSpinner.getSelectedItem().toString());
                    updateProjectRevenue(projectNameSpinner.getSelectedItem().toString());
                    // Must follow updateTaskEndDate, since it takes the latest task deadline of
                    // the project.
                    updateProjectEndDate(projectNameSpinner.getSelectedItem().toString());

                    // Keyed on the displayed employee name, which is the same value inserted as
                    // employeeName.
                    updateResourceTasks(((TextView) rootView.findViewById(R.id.resassignempname)).getText().toString());
                } else {
                    // Shown when a spinner is on "None", a field is empty or a watcher last
                    // reported invalid text. Nothing is written in this case.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
                    alertDialog.setTitle("Add Alert");
                    alertDialog.setMessage("Please fill all the fields with valid data");
                    alertDialog.show();
                }
            }
        });

        // Opens the assignment list section through MainActivity.
        listAllAssignmentsButton = (ImageButton) rootView.findViewById(R.id.listallassignmentsbutton);
        listAllAssignmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listAllAssignments();
            }
        });


        return rootView;
    }

    /**
     * Recomputes tasklist.deadline for one task. Below 100% allocation, or with no assignments
     * left, it stores the date parsed from "0/0/00", formatted back to MM/dd/yy. Otherwise it
     * walks the task's assignments and extends the deadline in working days with addUpDate. It
     * reads the first matching tasklist row, so the task must exist.
     */
    public void updateTaskEndDate(String tskName) {
        Date assignedStartDate = new Date();

        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor effortsEstimatedFromDB = db.rawQuery("SELECT estimatedEfforts, startDate FROM tasklist WHERE taskDetail=?", new String[]{"" + tskName});
        effortsEstimatedFromDB.moveToFirst();

        // Estimated effort in hours. It is used only when the walk ends on the task's own start
        // date.
        Double hoursOriginallyEstimated = new Double(effortsEstimatedFromDB.getInt(effortsEstimatedFromDB.getColumnIndex("estimatedEfforts")));

        Double allocatedHoursForCurrDate = new Double(0);
        Double allocatedHoursForATime = new Double(0);
        Double hoursEstimatedForATime = new Double(0);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

        Calendar c = Calendar.getInstance();
        Date deadline = c.getTime();

        Date taskStartDate = new Date();

        try {
            // An unparsable or missing start date leaves taskStartDate at the time of the call.
            taskStartDate = dateFormat.parse(effortsEstimatedFromDB.getString(effortsEstimatedFromDB.getColumnIndex("startDate")));
        } catch (Exception e) {

        }

        allocatedHoursForCurrDate = new Double(0);
        hoursEstimatedForATime = new Double(0);

        deadline = taskStartDate;

        try {
            // This is the starting point of the walk. The deadline is replaced by the date parsed
            // from "0/0/00", so an assignment that starts after it begins the chain.
            deadline = dateFormat.parse("0/0/00");
        } catch (Exception e) {

        }

        // if not fully allocated, just put dummy date
        if (getTaskAllocationStatus(tskName) < 100) {

            // Reached when getTaskAllocationStatus, which reads the value written by
            // updateTaskAllocStatus, reports less than 100.
            try {
                deadline = dateFormat.parse("0/0/00");
            } catch (Exception e) {

            }

            db = (new DatabaseHelper(getActivity())).getWritableDatabase();
            ContentValues newdepdata = new ContentValues();
            newdepdata.put("deadline", dateFormat.format(deadline));
            db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
        } else {
            // if fully allocated, we need to find the last date on which each resource assigned would finish

            Cursor cursorAll = db.rawQuery("SELECT taskName, employeeName, numDaysAssigned, startDate FROM assignmentlist WHERE taskName = ?", new String[]{"" + tskName});
            cursorAll.moveToFirst();

            if (cursorAll.getCount() <= 0) { // all cases with 100% alloc and all the assignments got deleted
                // if all deleted, just set as 0/0/0 as we may have a week
                // without any assignments inbetween projects
                try {
                    deadline = dateFormat.parse("0/0/00");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                db = (new DatabaseHelper(getActivity())).getWritableDatabase();
                ContentValues newdepdata = new ContentValues();
                newdepdata.put("deadline", dateFormat.format(deadline));
                db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
            } else {
                String[] allNameList = new String[cursorAll.getCount()];

                // The walk only moves the deadline for a row that starts on the current deadline's
                // date or after it. A row that starts earlier leaves the deadline unchanged.
                for (int j = 0; j < cursorAll.getCount(); j++) {
                    cursorAll.moveToPosition(j);
                    allNameList[j] = cursorAll.getString(cursorAll.getColumnIndex("employeeName"));

                    try {
                        // A parse failure keeps the previous row's start date, or the time of the
                        // call for the first row.
                        assignedStartDate = dateFormat.parse(cursorAll.getString(cursorAll.getColumnIndex("startDate")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Now need to forward the dates based on number of hours assigned
                    if (((dateFormat.format(assignedStartDate)).equals(dateFormat.format(deadline)))) {
                        // Multiplying and then dividing by 8 leaves the day count, and the cast
                        // drops any fraction. The span counts its first day, hence the minus one:
                        // 3 days starting on a Monday gives addUpDate(Monday, 2), which is
                        // Wednesday.
                        deadline = addUpDate(deadline, (int) (cursorAll.getDouble(cursorAll.getColumnIndex("numDaysAssigned")) * 8 / 8) - 1);
                    } else if (assignedStartDate.after(deadline)) {

                        // A start after the current deadline restarts the chain from that start
                        // date.
                        deadline = assignedStartDate;
                        deadline = addUpDate(deadline, (int) (cursorAll.getDouble(cursorAll.getColumnIndex("numDaysAssigned")) * 8 / 8) - 1);
                    }
                }

                // If the walk ends on the task's own start date, the estimate extends the deadline
                // instead. For example, 40 hours gives 40 / 8 - 1 = 4 more working days, so a
                // Monday start ends on Friday.
                if (dateFormat.format(taskStartDate).equals(dateFormat.format(deadline))) {
                    deadline = addUpDate(deadline, (int) (hoursOriginallyEstimated / 8) - 1);
                }

                db = (new DatabaseHelper(getActivity())).getWritableDatabase();

                ContentValues newdepdata = new ContentValues();
                newdepdata.put("deadline", dateFormat.format(deadline));
                db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
            }
        }
    }

    /**
     * Rebuilds employee.taskList for one employee from the distinct task names in assignmentlist,
     * with each name followed by ';'. For example, tasks A and B give "A;B;", and no assignments
     * store "None". The employee row is matched on firstName, the same value that is stored as
     * employeeName.
     */
    public void updateResourceTasks(String resourceName) {

        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursorNewUnique = db.rawQuery("SELECT DISTINCT taskName FROM assignmentlist WHERE employeeName = ?", new String[]{"" + resourceName});
        cursorNewUnique.moveToFirst();

        String[] uniqueTaskNameList = new String[cursorNewUnique.getCount()];
        String taskNameList = "";

        if (cursorNewUnique.getCount() > 0) {

            for (int j = 0; j < cursorNewUnique.getCount(); j++) {

                cursorNewUnique.moveToPosition(j);
                uniqueTaskNameList[j] = cursorNewUnique.getString(cursorNewUnique.getColumnIndex("taskName"));

                taskNameList = taskNameList + uniqueTaskNameList[j] + ";";
            }
        } else {
            taskNameList = "None";
        }

        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        newdepdata.put("taskList", taskNameList);
        db.update("employee", newdepdata, "firstName=?", new String[]{"" + resourceName});
    }

    /**
     * Compares every pair of this employee's assignments, using two cursors over the same query.
     * Each assignment whose span touches another task's span has its name recorded in
     * employee.allocStatus. A name is appended once per matching pair, so it can repeat. No
     * assignments store "None", and assignments with no overlap store the empty string.
     */
    public void updateResourceOverlappingTasks(String resourceName) {

        Date checkToAssignTaskStartDate = new Date();
        Date checkToAssignTaskEndDate = new Date();
        Date newAssignTaskStartDate = new Date();
        Date newAssignTaskEndDate = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

        String overlappingTasks = "";

        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();

        Cursor cursor1 = db.rawQuery("SELECT taskName, startDate, numDaysAssigned FROM assignmentlist WHERE employeeName = ?", new String[]{"" + resourceName});
        cursor1.moveToFirst();

        Cursor cursor2 = db.rawQuery("SELECT taskName, startDate, numDaysAssigned FROM assignmentlist WHERE employeeName = ?", new String[]{"" + resourceName});
        cursor2.moveToFirst();

        if (cursor1.getCount() > 0) {

            for (int i = 0; i < cursor1.getCount(); i++) {

                cursor1.moveToPosition(i);
                try {
                    newAssignTaskStartDate = dateFormat.parse(cursor1.getString(cursor1.getColumnIndex("startDate")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No one is subtracted here, so each span runs from its start to addUpDate(start,
                // numDaysAssigned).
                newAssignTaskEndDate = addUpDate(newAssignTaskStartDate, cursor1.getInt(cursor1.getColumnIndex("numDaysAssigned")));

                for (int k = 0; k < cursor2.getCount(); k++) {

                    cursor2.moveToPosition(k);
                    try {
                        checkToAssignTaskStartDate = dateFormat.parse(cursor2.getString(cursor2.getColumnIndex("startDate")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    checkToAssignTaskEndDate = addUpDate(checkToAssignTaskStartDate, cursor2.getInt(cursor2.getColumnIndex("numDaysAssigned")));

                    // The first four tests catch equal start or end dates compared as MM/dd/yy
                    // text. The last two catch a start or end that lies strictly inside the other
                    // span. Each test also requires different task names, so a row never matches
                    // itself or another row of the same task.
                    if ((dateFormat.format(newAssignTaskStartDate).equals(dateFormat.format(checkToAssignTaskStartDate))) && !(cursor1.getString(cursor1.getColumnIndex("taskName")).equals(cursor2.getString(cursor2.getColumnIndex("taskName"))))) {
                        overlappingTasks = overlappingTasks + cursor1.getString(cursor1.getColumnIndex("taskName")) + "; ";
                    } else if ((dateFormat.format(newAssignTaskStartDate).equals(dateFormat.format(checkToAssignTaskEndDate))) && !(cursor1.getString(cursor1.getColumnIndex("taskName")).equals(cursor2.getString(cursor2.getColumnIndex("taskName"))))) {
                        overlappingTasks = overlappingTasks + cursor1.getString(cursor1.getColumnIndex("taskName")) + "; ";
                    } else if ((dateFormat.format(newAssignTaskEndDate).equals(dateFormat.format(checkToAssignTaskStartDate))) && !(cursor1.getString(cursor1.getColumnIndex("taskName")).equals(cursor2.getString(cursor2.getColumnIndex("taskName"))))) {
                        overlappingTasks = overlappingTasks + cursor1.getString(cursor1.getColumnIndex("taskName")) + ";";
                    } else if ((dateFormat.format(newAssignTaskEndDate).equals(dateFormat.format(checkToAssignTaskEndDate))) && !(cursor1.getString(cursor1.getColumnIndex("taskName")).equals(cursor2.getString(cursor2.getColumnIndex("taskName"))))) {
                        overlappingTasks = overlappingTasks + cursor1.getString(cursor1.getColumnIndex("taskName")) + ";";
                    } else if ((newAssignTaskStartDate.after(checkToAssignTaskStartDate) && newAssignTaskStartDate.before(checkToAssignTaskEndDate)) && !(cursor1.getString(cursor1.getColumnIndex("taskName")).equals(cursor2.getString(cursor2.getColumnIndex("taskName"))))) {
                        overlappingTasks = overlappingTasks + cursor1.getString(cursor1.getColumnIndex("taskName")) + ";";
                    } else if ((newAssignTaskEndDate.after(checkToAssignTaskStartDate) && newAssignTaskEndDate.before(checkToAssignTaskEndDate)) && !(cursor1.getString(cursor1.getColumnIndex("taskName")).equals(cursor2.getString(cursor2.getColumnIndex("taskName"))))) {
                        overlappingTasks = overlappingTasks + cursor1.getString(cursor1.getColumnIndex("taskName")) + ";";
                    }
                }
            }
        } else {
            overlappingTasks = "None";
        }

        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        newdepdata.put("allocStatus", overlappingTasks);
        db.update("employee", newdepdata, "firstName=?", new String[]{"" + resourceName});
    }

    /**
     * Sets tasklist.status. A task under 100% allocation is Incomplete. A fully allocated task is
     * Complete only when none of its assignments has a status that matches "Incomplete" as a whole
     * string. An unknown task name writes nothing.
     */
    public void updateTaskStatus(String tskName) {

        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursorTaskStatus = db.rawQuery("SELECT allocStatus, status from tasklist WHERE taskDetail=?", new String[]{"" + tskName});

        if (cursorTaskStatus.getCount() != 0) {
            cursorTaskStatus.moveToFirst();

            if (cursorTaskStatus.getInt(cursorTaskStatus.getColumnIndex("allocStatus")) >= 100) {

                Cursor cursorAllAssignStatus = db.rawQuery("SELECT status from assignmentlist WHERE taskName=?", new String[]{"" + tskName});
                cursorAllAssignStatus.moveToFirst();

                for (int i = 0; i < cursorAllAssignStatus.getCount(); i++) {

                    cursorAllAssignStatus.moveToPosition(i);

                    // The first Incomplete assignment decides the result, so the method returns
                    // early.
                    if (cursorAllAssignStatus.getString(cursorAllAssignStatus.getColumnIndex("status")).matches("Incomplete")) {

                        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
                        ContentValues newdepdata = new ContentValues();
                        newdepdata.put("status", "Incomplete");
                        db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});

                        return;
                    }
                }

                db = (new DatabaseHelper(getActivity())).getWritableDatabase();
                ContentValues newdepdata = new ContentValues();
                newdepdata.put("status", "Complete");
                db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
            } else {
                db = (new DatabaseHelper(getActivity())).getWritableDatabase();
                ContentValues newdepdata = new ContentValues();
                newdepdata.put("status", "Incomplete");
                db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
            }
        }
    }

    /**
     * Sums the integer cost of every assignment in the project and stores the total as
     * currResourceCost. A project with no assignments stores 0.
     */
    public void updateProjectCost(String projName) {
        int totalCost = 0;

        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();

        Cursor cursorCost = db.rawQuery("SELECT cost FROM assignmentlist WHERE projectName = ?", new String[]{projName});

        if (cursorCost.getCount() > 0) {
            cursorCost.moveToFirst();

            for (int ct = 0; ct < cursorCost.getCount(); ct++) {
                cursorCost.moveToPosition(ct);
                totalCost = totalCost + cursorCost.getInt(cursorCost.getColumnIndex("cost"));
            }
        }

        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        newdepdata.put("currResourceCost", totalCost);
        db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});
    }

    /**
     * For projects of type "Hourly Charged", compared ignoring case, revenue is the sum over
     * assignments of the role's hourly rate times 8 hours times the days assigned. For example, a
     * rate of 50 and 3 days add 50 * 8 * 3 = 1200. An assignment whose employee or role has no
     * match adds nothing.
     */
    public void updateProjectRevenue(String projName) {
        int totalRevenue = 0;

        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();

        Cursor cursorProjectType = db.rawQuery("SELECT projectType FROM projectlist WHERE projectName=?", new String[]{"" + projName});
        cursorProjectType.moveToFirst();

        if ((cursorProjectType.getString(cursorProjectType.getColumnIndex("projectType"))).equalsIgnoreCase("Hourly Charged")) {

            Cursor cursorEmployees = db.rawQuery("SELECT employeeName, numDaysAssigned FROM assignmentlist WHERE projectName = ?", new String[]{"" + projName});
            int ecount;
            if (cursorEmployees.getCount() > 0) {
                cursorEmployees.moveToFirst();

                for (ecount = 0; ecount < cursorEmployees.getCount(); ecount++) {
                    cursorEmployees.moveToPosition(ecount);

                    // Employees are looked up by firstName, and every employee row with that first
                    // name contributes its role's rate.
                    Cursor cursorRole = db.rawQuery("SELECT title FROM employee WHERE firstName = ?", new String[]{"" + cursorEmployees.getString(cursorEmployees.getColumnIndex("employeeName"))});
                    int rcount;
                    if (cursorRole.getCount() > 0) {
                        cursorRole.moveToFirst();

                        for (rcount = 0; rcount < cursorRole.getCount(); rcount++) {
                            cursorRole.moveToPosition(rcount);
                            Cursor cursorRate = db.rawQuery("SELECT hourlyrate FROM roleconfig WHERE role = ?", new String[]{"" + cursorRole.getString(cursorRole.getColumnIndex("title"))});
                            if (cursorRate.getCount() > 0) {
                                cursorRate.moveToFirst();
                                totalRevenue = totalRevenue + (cursorRate.getInt(cursorRate.getColumnIndex("hourlyrate")) * 8 * cursorEmployees.getInt(cursorEmployees.getColumnIndex("numDaysAssigned")));

                            }
                        }
                    }
                }
            } else {
                totalRevenue = 0;
            }
        } else {
            Cursor cursorRevenue = db.rawQuery("SELECT currRevenueEstimate FROM projectlist WHERE projectName = ?", new String[]{"" + projName});
            if (cursorRevenue.getCount() > 0) {
                cursorRevenue.moveToFirst();

                for (int cct = 0; cct < cursorRevenue.getCount(); cct++) {
                    // The cursor stays on its first row, so each iteration adds that row's
                    // currRevenueEstimate, once per projectlist row with this name.
                    totalRevenue = totalRevenue + cursorRevenue.getInt(cursorRevenue.getColumnIndex("currRevenueEstimate"));
                }
            }
        }

        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        newdepdata.put("currRevenueEstimate", totalRevenue);
        db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});
    }

    /**
     * Sets projectlist.currEndDate to the latest tasklist.deadline of the project. A project with
     * no tasks gets the date parsed from "0/0/00".
     */
    public void updateProjectEndDate(String projName) {
        Date endDate = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        // The stored MM/dd/yy text is ordered by a year, month, day key.
        Cursor cursorCurrEndDate = db.rawQuery("SELECT deadline FROM tasklist WHERE projectName = ? ORDER BY substr(deadline, 7, 2) || substr(deadline, 1, 2) || substr(deadline, 4, 2) DESC", new String[]{projName});

        if (cursorCurrEndDate.getCount() > 0) {
            cursorCurrEndDate.moveToFirst();
            try {
                // After the descending sort, the first row holds the latest deadline. An
                // unparsable value leaves endDate at the time of the call.
                endDate = dateFormat.parse(cursorCurrEndDate.getString(cursorCurrEndDate.getColumnIndex("deadline")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                endDate = dateFormat.parse("0/0/00");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        newdepdata.put("currEndDate", dateFormat.format(endDate));
        db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});
    }

    /**
     * Sets projectlist.currStatus to Incomplete if any task of the project matches "Incomplete",
     * and to Complete otherwise. A project with no tasks keeps its stored status.
     */
    public void updateProjectStatus(String projName) {

        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursorAllTasksStatus = db.rawQuery("SELECT status from tasklist WHERE projectName=?", new String[]{"" + projName});

        if (cursorAllTasksStatus.getCount() != 0) {
            cursorAllTasksStatus.moveToFirst();

            for (int i = 0; i < cursorAllTasksStatus.getCount(); i++) {
                cursorAllTasksStatus.moveToPosition(i);

                if (cursorAllTasksStatus.getString(cursorAllTasksStatus.getColumnIndex("status")).matches("Incomplete")) {

                    db = (new DatabaseHelper(getActivity())).getWritableDatabase();
                    ContentValues newdepdata = new ContentValues();
                    newdepdata.put("currStatus", "Incomplete");
                    db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});

                    return;
                }
            }

            db = (new DatabaseHelper(getActivity())).getWritableDatabase();
            ContentValues newdepdata = new ContentValues();
            newdepdata.put("currStatus", "Complete");
            db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});
        }
    }

    /**
     * Recomputes the task's allocation percentage from all its assignments at 8 hours per day, and
     * reads the task row's first match for the estimate. It uses the db field as it stands, so it
     * must follow a call that left that field open.
     */
    public void updateTaskAllocStatus(String tskName) {


        Cursor cursorTaskInfo = db.rawQuery("SELECT allocStatus, estimatedEfforts FROM tasklist WHERE taskDetail = ?", new String[]{"" + tskName});
        cursorTaskInfo.moveToFirst();

        Cursor cursorAllAssignments = db.rawQuery("SELECT taskName, numDaysAssigned FROM assignmentlist WHERE taskName = ?", new String[]{"" + tskName});
        cursorAllAssignments.moveToFirst();

        estimatedEffortsInHours = cursorTaskInfo.getInt(cursorTaskInfo.getColumnIndex("estimatedEfforts"));

        int alreadyAllocatedHours = 0;

        for (int cc = 0; cc < cursorAllAssignments.getCount(); cc++) {
            cursorAllAssignments.moveToPosition(cc);
            alreadyAllocatedHours = alreadyAllocatedHours + (cursorAllAssignments.getInt(cursorAllAssignments.getColumnIndex("numDaysAssigned")) * 8);
        }

        // Integer division, so the result is truncated.
        // Example: 3 days = 24 hours on a 40-hour estimate gives 2400 / 40 = 60; 5 days on 30
        // hours gives 4000 / 30 = 133, which can exceed 100. An estimate of 0 throws
        // ArithmeticException.
        allocStatusUpdated = (alreadyAllocatedHours * 100) / estimatedEffortsInHours;

        ContentValues depdata = new ContentValues();
        depdata.put("allocStatus", allocStatusUpdated);
        db.update("tasklist", depdata, "taskDetail=?", new String[]{"" + tskName});

    }

    /**
     * Checks whether the task is already fully allocated
     */

    public boolean checkIfTaskFullyAssigned(String taskName) {
        db = (new DatabaseHelper(getActivity())).getWritableDatabase();

        Cursor cursorAllocStat = db.rawQuery("SELECT allocStatus from tasklist WHERE taskDetail =?", new String[]{taskName});
        cursorAllocStat.moveToFirst();

        // Reads the stored percentage from updateTaskAllocStatus. The db field stays open for the
        // calls that follow.
        return cursorAllocStat.getInt(cursorAllocStat.getColumnIndex("allocStatus")) >= 100;
    }

    /**
     * Inserts one assignmentlist row from the form unless the task is already at 100% or more,
     * then returns to section 5 of MainActivity. Cost is the role's average monthly cost prorated
     * over a 30-day month.
     */
    public void addNewAssignment() {
        if (checkIfTaskFullyAssigned(((Spinner) rootView.findViewById(R.id.resassigntaskname)).getSelectedItem().toString())) {
            Toast.makeText(getActivity(), "This task is already 100% assigned",
                    Toast.LENGTH_LONG).show();
        } else {

            db = (new DatabaseHelper(getActivity())).getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM assignmentlist", null);

            // Joins the employee's title to roleconfig.role. The WHERE on emp.firstName keeps only
            // this employee's role, and the first match supplies the cost.
            Cursor cursorCostCalc = db.rawQuery("SELECT rcg.avgmonthlycost, emp.title FROM roleconfig rcg LEFT OUTER JOIN employee emp ON rcg.role = emp.title WHERE emp.firstName =?", new String[]{"" + resNAME});
            cursorCostCalc.moveToFirst();

            Integer monthlyCostCalculated = new Integer(cursorCostCalc.getInt(cursorCostCalc.getColumnIndex("avgmonthlycost")));
            // Parsing throws NumberFormatException for day text that is not an integer.
            Integer numDays = new Integer(((EditText) rootView.findViewById(R.id.resassignnumdaysassigned)).getText().toString());
            // Integer arithmetic truncates. A monthly cost of 6000 for 5 days gives 6000 * 5 / 30
            // = 1000, and 7 days gives 42000 / 30 = 1400.
            int actualCostForTaskInt = (monthlyCostCalculated * numDays) / 30;

            int insertPos = 0;

            // The next id is one past the _id of the last row returned, so a last _id of 7 gives
            // 8. An empty table starts at 1.
            if (cursor.getCount() == 0)
                insertPos = 1;
            else {
                cursor.moveToLast();

                insertPos = cursor.getInt(cursor.getColumnIndex("_id")) + 1;
            }

            try {
                // Values must follow the column order of assignmentlist: id, project, task,
                // employee, start date, days, cost, status. A failed insert is shown to the user,
                // who stays on this screen.
                db.execSQL("INSERT INTO assignmentlist VALUES(?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                        "" + insertPos,
                        ((Spinner) rootView.findViewById(R.id.resassignproject)).getSelectedItem().toString(),
                        ((Spinner) rootView.findViewById(R.id.resassigntaskname)).getSelectedItem().toString(),
                        ((TextView) rootView.findViewById(R.id.resassignempname)).getText().toString(),
                        ((EditText) rootView.findViewById(R.id.resassignstartdate)).getText().toString(),
                        ((EditText) rootView.findViewById(R.id.resassignnumdaysassigned)).getText().toString(),
                        "" + actualCostForTaskInt,
                        ((TextView) rootView.findViewById(R.id.resassignstatus)).getText().toString()});
            } catch (Exception e) {
                System.out.println("Exception thrown: " + e.getMessage());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Add Alert");
                alertDialog.setMessage("The assignment could not be saved. Please try again");
                alertDialog.show();
                return;
            }

            // Navigation happens only after a successful insert. FRAGMENT_ID 5 selects the screen
            // MainActivity shows next.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("FRAGMENT_ID", 5);
            startActivity(intent);

        }


    }

    public void listAllAssignments() {

        Intent intent = new Intent(getActivity(), MainActivity.class);
        // FRAGMENT_ID 41 selects the assignment list in MainActivity.
        intent.putExtra("FRAGMENT_ID", 41);
        startActivity(intent);

    }


    /**
     * Adds working days, skipping Calendar.SUNDAY and Calendar.SATURDAY. A Saturday start
     * moves to Monday in two steps, and each added day that lands on a weekend moves on to Monday.
     * Example: a Friday with 1 day added gives the next Monday. Zero or a negative count only
     * moves the start off a weekend.
     */
    public Date addUpDate(Date today, int numDaysToAdd) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

        dateFormat.format(today);
        calendar.setTime(today);

        // move a weekend start date forward to the next working day
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Each added day can land on Saturday and step twice to Monday. For example, Wednesday
        // plus 3 goes Thursday, Friday, then Saturday to Sunday to Monday.
        for (int i = 0; i < numDaysToAdd; i++) {

            calendar.add(Calendar.DAY_OF_MONTH, 1);
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        return calendar.getTime();
    }

    /**
     * Tells the hosting activity which section is shown
     */

    public void onAttach(Activity activity) {
        // onSectionAttached needs the host to be MainActivity, and any other host throws
        // ClassCastException.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(sectionNumber);
    }

    /**
     * Returns the stored allocation percentage, which updateTaskEndDate uses to choose its branch.
     */
    public int getTaskAllocationStatus(String tskName) {
        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();

        Cursor cursorAllocStatus = db.rawQuery("SELECT allocStatus from tasklist WHERE taskDetail = ?", new String[]{"" + tskName});
        cursorAllocStatus.moveToFirst();

        return cursorAllocStatus.getInt(cursorAllocStatus.getColumnIndex("allocStatus"));
    }

    /**
     * Shows a date picker for the assignment start date
     */
    public void showDatePickerDialog(View v) {
        // The picker writes back into startDateText of this fragment through the target set here.
        DatePickerFragment newDatePickerFragment = new DatePickerFragment();
        newDatePickerFragment.setAddAssignment(this);

        newDatePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        AddAssignmentFragment addAssignmentFragment;

        public void setAddAssignment(AddAssignmentFragment addAssignmentFragment) {
            this.addAssignmentFragment = addAssignmentFragment;
            // The fragment manager keeps the target fragment, which is how onDateSet reaches this
            // fragment.
            setTargetFragment(addAssignmentFragment, 0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Opens at today's date in the device's default time zone.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The field does not survive a recreated dialog, so it is read again from the target.
            addAssignmentFragment = (AddAssignmentFragment) getTargetFragment();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
            Calendar setDate = Calendar.getInstance();
            // The month is zero-based in both DatePicker and Calendar, so it passes through
            // unchanged. The time of day stays at the current time, which the MM/dd/yy format
            // drops.
            setDate.set(year, month, day);
            // Setting the text fires the start-date watcher, which revalidates the date and
            // updates addFlag.
            addAssignmentFragment.startDateText.setText(dateFormat.format(setDate.getTime()));
        }
    }
}
