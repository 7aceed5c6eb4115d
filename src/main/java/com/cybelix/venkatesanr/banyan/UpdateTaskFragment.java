/*
 * Shows one task row from tasklist, chosen by the TASK_ID intent extra, and lets the user change
 * its priority, estimated efforts and start date before saving it back. Text watchers on the two
 * editable fields run RulesEngine checks and combine the results in updateFlag, which the done
 * button reads before it allows a save. A save runs updateTask first and then the project-level
 * updates for start date, end date, efforts and plan revision, in that order, so each one reads
 * the task row as just written. The deadline and allocation figures come from assignmentlist
 * through calculateDeadline, getAllocationStatus and addUpDate.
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

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnItemSelectedListener only so the priority spinner has a listener. The chosen
 * priority is read from the spinner when the task is saved.
 */
public class UpdateTaskFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    public Spinner taskPrioritySpinner;
    /**
     * Row id of the task being edited. It is read from the hosting activity's intent in
     * onCreateView, and updateTask later uses it as the WHERE key.
     */
    public int taskID;
    /**
     * Passed to MainActivity.onSectionAttached in onAttach.
     */
    public int sectionNumber = 32;
    /**
     * Shared fields that are reused across methods: getAllProjectLabels assigns db, and
     * updateProjectRevisions assigns cursor.
     */
    public Cursor cursor;
    public SQLiteDatabase db;
    public ListView resActionlist;
    public ListAdapter adapter;
    public View rootView;
    public TextView taskDetailText;
    public TextView projectNameText;
    public TextView taskTypeText;
    public TextView taskOwnerText;
    public EditText estimatedEffortsText;
    public EditText startDateText;
    public TextView deadlineText;
    public TextView statusText;
    public TextView allocStatusText;
    private ImageButton updateDoneButton;
    /**
     * True only while both effortsFlag and startDateFlag are true. It starts true, so fields the
     * user never touches do not block the save.
     */
    public boolean updateFlag = true;
    /**
     * Latest result of RulesEngine.isEffortsWithinRange for the efforts field, kept so the
     * start-date watcher can recombine it.
     */
    public boolean effortsFlag = true;
    /**
     * Latest result of the start-date text and range checks, kept so the efforts watcher can
     * recombine it.
     */
    public boolean startDateFlag = true;


    /**
     * Reads every projectName in projectlist in cursor order and returns them. The list is empty
     * when the table has no rows, because moveToFirst then returns false and the loop is skipped.
     */
    public List<String> getAllProjectLabels() {
        List<String> labels = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT projectName FROM projectlist";
        // Create writtable database
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // The do/while form is needed because moveToFirst has already placed the cursor on
                // the first row, so reading before advancing keeps that row.
                labels.add(cursor.getString(cursor.getColumnIndex("projectName")));
            } while (cursor.moveToNext());
        }
// closing connection
        cursor.close();
        db.close();
        // returning lables
        return labels;
    }

    private CharSequence mTitle = "Update Task";

    /**
     * Intentionally empty. updateTask reads getSelectedItem directly from the spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The AdView is looked up in the activity's layout, not in rootView, and is made visible
        // whenever this screen is built.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);
        rootView = inflater.inflate(R.layout.fragment_updatetask, container, false);

        // Find the ID of the task that has to be updated as sent by main activity
        taskID = getActivity().getIntent().getIntExtra("TASK_ID", 0);
        // Logs the received id. A missing TASK_ID extra arrives as 0.
        System.out.println("BANYAN: taskID at UpdateTaskActivity: " + taskID);

        // Find hook to Update Done button
        updateDoneButton = (ImageButton) rootView.findViewById(R.id.updatedonebutton);

        // Open the dB and retrieve relevant records to populate in the page
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String queryOptions = "SELECT tsk._id, tsk.taskDetail, tsk.projectName, tsk.taskType, tsk.priority, " +
                "tsk.taskOwner, tsk.startDate, tsk.estimatedEfforts, tsk.deadline, tsk.status, tsk.allocStatus FROM tasklist tsk" +
                " WHERE tsk._id = ?";
        // The id is bound as a string parameter, so the query returns at most the one task whose
        // _id matches.
        Cursor cursor = db.rawQuery(queryOptions, new String[]{"" + taskID});

        // No matching task means there is nothing to edit. The screen returns to MainActivity with
        // FRAGMENT_ID 4, and the inflated view is still returned below, unpopulated.
        if (cursor.getCount() == 0) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("FRAGMENT_ID", 4);
            startActivity(intent);
            getActivity().finish();
        } else {
            // From here the single row fills the views. The fields set before the watchers are
            // attached do not trigger them.
            cursor.moveToFirst();
            // Set task name as it is not modifiable
            taskDetailText = (TextView) rootView.findViewById(R.id.updatetaskdetail);
            taskDetailText.setText(cursor.getString(cursor.getColumnIndex("taskDetail")));
            // Set project name as it is not modifiable
            projectNameText = (TextView) rootView.findViewById(R.id.updatetaskprojectname);
            projectNameText.setText(cursor.getString(cursor.getColumnIndex("projectName")));
            // Set task type as it is not modifiable
            taskTypeText = (TextView) rootView.findViewById(R.id.updatetasktype);
            taskTypeText.setText(cursor.getString(cursor.getColumnIndex("taskType")));

            estimatedEffortsText = (EditText) rootView.findViewById(R.id.updatetaskestimatedefforts);
            // The stored efforts value is shown as text. getAllocationStatus and calculateDeadline
            // later parse this same text as a number.
            estimatedEffortsText.setText(cursor.getString(cursor.getColumnIndex("estimatedEfforts")));
            estimatedEffortsText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                    // Re-evaluated after every edit, so updateFlag always reflects the current
                    // text of both fields.
                    effortsFlag = RulesEngine.isEffortsWithinRange(estimatedEffortsText);
                    updateFlag = effortsFlag && startDateFlag;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

            });

            startDateText = (EditText) rootView.findViewById(R.id.updatetaskstartdate);
            // Set before the watcher below is attached, so loading the stored date does not run
            // the date checks.
            startDateText.setText(cursor.getString(cursor.getColumnIndex("startDate")));
            startDateText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                    // Each watcher keeps its own field's result, and updateFlag holds both. The
                    // date range check runs only if the text check passes.
                    startDateFlag = RulesEngine.isTextWithinRange(startDateText);
                    if (startDateFlag) startDateFlag = RulesEngine.isDateWithinRange(startDateText);
                    updateFlag = effortsFlag && startDateFlag;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

            });

            //Set onclick listener for date textbox
            startDateText.setInputType(InputType.TYPE_NULL);
            // With TYPE_NULL the keyboard doesn't edit this field, so the start date comes only
            // from the picker. Setting the picked text fires the watcher above.
            startDateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePickerDialog(view);
                }
            });

            taskOwnerText = (TextView) rootView.findViewById(R.id.updatetaskowner);
            // The owner shown is built from assignmentlist rows for this task's detail text, not
            // from the tasklist taskOwner column.
            taskOwnerText.setText(formOwnerNameString(taskDetailText.getText().toString()));

            // Populate a temporary deadline date
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
            String tskStartDateString = startDateText.getText().toString();
            // If the stored start date cannot be parsed as MM/dd/yy, the exception is printed and
            // the current date is used instead.
            Date tskStartDate = new Date();
            try {
                tskStartDate = dateFormat.parse(tskStartDateString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // calculateDeadline reads the efforts field and the task detail text, both of which
            // must already be filled, as they are above.
            deadlineText = (TextView) rootView.findViewById(R.id.updatetaskdeadline);
            // The deadline is filled here from the stored start date and estimate. updateTask
            // works it out again from the edited ones before saving.
            deadlineText.setText(dateFormat.format(calculateDeadline(tskStartDate)));

            statusText = (TextView) rootView.findViewById(R.id.updatetaskstatus);
            statusText.setText(cursor.getString(cursor.getColumnIndex("status")));

            allocStatusText = (TextView) rootView.findViewById(R.id.updatetaskallocstatus);
            // Shows the allocation percentage computed from the stored efforts and the current
            // assignments, for example 66 for 24 assigned hours against 36 estimated.
            allocStatusText.setText(new Integer(getAllocationStatus()).toString());


            // The stored priority string selects the spinner entry. getPosition matches it against
            // the four labels below, for example High gives index 1.
            String initialTaskPriority = cursor.getString(cursor.getColumnIndex("priority"));
            List<String> priorityLables = new ArrayList<String>();
            // The indices 0 to 3 fix the display order Critical, High, Medium, Low.
            priorityLables.add(0, "Critical");
            priorityLables.add(1, "High");
            priorityLables.add(2, "Medium");
            priorityLables.add(3, "Low");

            taskPrioritySpinner = (Spinner) rootView.findViewById(R.id.updatetaskpriority);
            taskPrioritySpinner.setOnItemSelectedListener(this);

            // Creating adapter for update priority dropdown
            ArrayAdapter<String> taskPriorityDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, priorityLables);
            taskPriorityDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Find the preselect option for the drop down based on current priority of the task
            int spinnerPriorityPosition = taskPriorityDataAdapter.getPosition(initialTaskPriority);


            taskPrioritySpinner.setAdapter(taskPriorityDataAdapter);
            // The adapter must be set before setSelection, so that the position refers to its
            // entries.
            taskPrioritySpinner.setSelection(spinnerPriorityPosition);

            // Add a onClickListener for the update Done button
            updateDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog is shown if any required field is empty or a validated field
                    // failed its range check.
                    if ((((Spinner) rootView.findViewById(R.id.updatetaskpriority)).getSelectedItem().toString().matches("None")) ||
                            (((EditText) rootView.findViewById(R.id.updatetaskstartdate)).getText().toString().matches("")) ||
                            (((EditText) rootView.findViewById(R.id.updatetaskestimatedefforts)).getText().toString().matches("")) ||
                            (updateFlag == false)) {

                        // The dialog only informs the user. Nothing is saved, and the user stays
                        // on this screen to correct the fields.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
                        alertDialog.setTitle("Update Alert");
                        alertDialog.setMessage("Please fill all the required fields with valid data");
                        alertDialog.show();

                    } else {

                        // updateTask writes the task first. The next three calls recompute the
                        // project dates and efforts from tasklist, and updateProjectRevisions runs
                        // last so the revision it inserts copies those freshly written project
                        // values.
                        updateTask();
                        updateProjectStartDate(((TextView) rootView.findViewById(R.id.updatetaskprojectname)).getText().toString());
                        updateProjectEndDate(((TextView) rootView.findViewById(R.id.updatetaskprojectname)).getText().toString());
                        updateProjectEfforts(((TextView) rootView.findViewById(R.id.updatetaskprojectname)).getText().toString());
                        updateProjectRevisions(((TextView) rootView.findViewById(R.id.updatetaskprojectname)).getText().toString());
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Adds a planrevision row only for baselined projects. The row is a snapshot of the project's
     * current dates, effort hours, resource cost and revenue estimate, stamped with today's date.
     */
    public void updateProjectRevisions(String projName) {

        // Method to update the plan revisions for a project
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursorBaselined = db.rawQuery("SELECT baselined, currStartDate, currEndDate, currEffortHours, currResourceCost, currRevenueEstimate from projectlist " +
                "WHERE projectName=?", new String[]{"" + projName});

        cursorBaselined.moveToFirst();
        // matches is a full-string regex match, so only a value of exactly No counts as not
        // baselined. Any other value takes the revision branch.
        if (!cursorBaselined.getString(cursorBaselined.getColumnIndex("baselined")).matches("No")) //  IS BASELINED

        {

            DatabaseHelper dbHelper1 = new DatabaseHelper(getActivity());
            db = dbHelper1.getWritableDatabase();
            // Find the next free revision ID
            cursor = db.rawQuery("SELECT * FROM planrevision", null);
            int maxID;
            // The new id is 1 for an empty table. Otherwise it is the _id of the last row the
            // query returns plus one, so with a last row of id 7 the new revision gets id 8.
            if (cursor.getCount() == 0) maxID = 1;
            else {
                cursor.moveToLast();
                maxID = cursor.getInt(cursor.getColumnIndex("_id")) + 1;
            }

            // Today's date, formatted as MM/dd/yy, is recorded as the revision date.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
            String formattedDate = df.format(c.getTime());

            // insert new revision for current date
            try {

                // The ten values follow the table's column order: id, project name, an empty
                // value, revision date, effort hours, start date, end date, resource cost, revenue
                // estimate and a final empty value.
                db.execSQL("INSERT INTO planrevision VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                        "" + maxID,
                        projName, "",
                        formattedDate, "" + cursorBaselined.getInt(cursorBaselined.getColumnIndex("currEffortHours")), "" + cursorBaselined.getString(cursorBaselined.getColumnIndex("currStartDate")),
                        "" + cursorBaselined.getString(cursorBaselined.getColumnIndex("currEndDate")), "" + cursorBaselined.getInt(cursorBaselined.getColumnIndex("currResourceCost")),
                        "" + cursorBaselined.getInt(cursorBaselined.getColumnIndex("currRevenueEstimate")), ""});
            } catch (Exception e) {
                // A failed insert is only printed. The save flow that called this method carries
                // on.
                System.out.println("Exception thrown: " + e.getMessage());
            }

        }

    }

    /**
     * Sets the project's currStartDate to the earliest task start date, compared year first.
     */
    public void updateProjectStartDate(String projName) {
        Date currStartDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

        // Update the project start date with new values
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The substr pieces rebuild MM/dd/yy as yyMMdd, so MIN compares year, then month, then
        // day; 03/15/24 becomes 240315. In SQLite, a bare column next to a single MIN takes its
        // value from the row that holds the minimum, so startDate is that earliest task's date.
        Cursor cursorCurrStartDate = db.rawQuery("SELECT startDate, MIN(substr(startDate, 7, 2) || substr(startDate, 1, 2) || substr(startDate, 4, 2)) FROM tasklist " +
                "WHERE projectName = ?", new String[]{"" + projName});
        // With a match, the first row's startDate is parsed back into a Date so it can be stored
        // reformatted as MM/dd/yy.
        if (cursorCurrStartDate.getCount() > 0) {
            cursorCurrStartDate.moveToFirst();
            try {
                currStartDate = dateFormat.parse(cursorCurrStartDate.getString(cursorCurrStartDate.getColumnIndex("startDate")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                currStartDate = dateFormat.parse("0/0/00");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ContentValues depdata = new ContentValues();
        depdata.put("currStartDate", dateFormat.format(currStartDate));
        // Every projectlist row with this name receives the same currStartDate.
        db.update("projectlist",
                depdata, "projectName=?", new String[]{projName});
    }

    /**
     * Sets the project's currEndDate to the latest task deadline in the project, using the same
     * year-first yyMMdd ordering as the start-date query.
     */
    public void updateProjectEndDate(String projName) {
        Date currEndDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

        // Update the project end date with new values
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The first row in descending deadline order (year, month, day) is taken as the project's
        // end date.
        Cursor cursorCurrEndDate = db.rawQuery("SELECT deadline FROM tasklist WHERE projectName = ? ORDER BY substr(deadline, 7, 2) || substr(deadline, 1, 2) || substr(deadline, 4, 2) DESC", new String[]{"" + projName});
        // When the project has tasks, the first row of the descending order holds the latest
        // deadline, for example 01/05/25 sorts ahead of 12/30/24 because 250105 is greater than
        // 241230.
        if (cursorCurrEndDate.getCount() > 0) {
            cursorCurrEndDate.moveToFirst();
            try {
                currEndDate = dateFormat.parse(cursorCurrEndDate.getString(cursorCurrEndDate.getColumnIndex("deadline")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                currEndDate = dateFormat.parse("0/0/00");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ContentValues enddata = new ContentValues();
        enddata.put("currEndDate", dateFormat.format(currEndDate));
        // The result is written back as MM/dd/yy, so a parse failure above stores the initial
        // value of currEndDate instead.
        db.update("projectlist", enddata, "projectName=?", new String[]{projName});
    }

    /**
     * Recomputes currEffortHours as the plain sum of estimatedEfforts over the project's tasks. A
     * project with no tasks gets 0.
     */
    public void updateProjectEfforts(String projName) {

        // Sum the estimated efforts of all tasks in the project
        DatabaseHelper dbHelper2 = new DatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper2.getWritableDatabase();
        Cursor cursorEfforts = db.rawQuery("SELECT estimatedEfforts FROM tasklist WHERE projectName = ?", new String[]{"" + projName});
        int totalProjectEfforts = 0;
        if (cursorEfforts.getCount() > 0) {
            cursorEfforts.moveToFirst();
            for (int ef = 0; ef < cursorEfforts.getCount(); ef++) {
                cursorEfforts.moveToPosition(ef);
                // getInt reads each value as an integer, so tasks with efforts of 16, 24 and 8
                // give 48.
                totalProjectEfforts += cursorEfforts.getInt(cursorEfforts.getColumnIndex("estimatedEfforts"));
            }
        }

        ContentValues depdata = new ContentValues();
        depdata.put("currEffortHours", totalProjectEfforts);
        db.update("projectlist",
                depdata, "projectName=?", new String[]{projName});
    }

    /**
     * Writes the edited task, then refreshes its allocation and status, and finally returns to
     * MainActivity with FRAGMENT_ID 4. Any exception thrown in the try block is caught and
     * ignored, so the navigation below runs in every case.
     */
    public void updateTask() {
        // Update the task with new values for priority and save
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues data = new ContentValues();
            data.put("taskDetail", ((TextView) rootView.findViewById(R.id.updatetaskdetail)).getText().toString());
            data.put("projectName", ((TextView) rootView.findViewById(R.id.updatetaskprojectname)).getText().toString());
            data.put("taskType", ((TextView) rootView.findViewById(R.id.updatetasktype)).getText().toString());
            data.put("priority", ((Spinner) rootView.findViewById(R.id.updatetaskpriority)).getSelectedItem().toString());
            data.put("taskOwner", ((TextView) rootView.findViewById(R.id.updatetaskowner)).getText().toString());
            data.put("estimatedEfforts", ((EditText) rootView.findViewById(R.id.updatetaskestimatedefforts)).getText().toString());
            data.put("startDate", ((EditText) rootView.findViewById(R.id.updatetaskstartdate)).getText().toString());
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
            // The deadline is recomputed from the edited start date and efforts and shown in
            // deadlineText. The next line reads it back from that view, so the stored value
            // matches what is displayed.
            deadlineText.setText(dateFormat.format(calculateDeadline(dateFormat.parse(startDateText.getText().toString()))));
            data.put("deadline", ((TextView) rootView.findViewById(R.id.updatetaskdeadline)).getText().toString());
            // The row is selected by its numeric _id, which is placed directly in the WHERE text.
            db.update("tasklist",
                    data, "_id=" + taskID, null);

            ContentValues depdata = new ContentValues();
            depdata.put("allocStatus", getAllocationStatus());
            // allocStatus is written to every tasklist row whose taskDetail equals this task's
            // text, not only to the row with this _id.
            db.update("tasklist",
                    depdata, "taskDetail=?", new String[]{((TextView) rootView.findViewById(R.id.updatetaskdetail)).getText().toString()});

            // Below 100 percent allocation, both the task status and the project currStatus are
            // set to Incomplete. At 100 or more, both statuses are left unchanged.
            if (getAllocationStatus() < 100) {
                ContentValues newdepdata = new ContentValues();
                newdepdata.put("status", "Incomplete");
                db.update("tasklist",
                        newdepdata, "taskDetail=?", new String[]{((TextView) rootView.findViewById(R.id.updatetaskdetail)).getText().toString()});

                ContentValues newprojdata = new ContentValues();
                newprojdata.put("currStatus", "Incomplete");
                db.update("projectlist",
                        newprojdata, "projectName=?", new String[]{((TextView) rootView.findViewById(R.id.updatetaskprojectname)).getText().toString()});

            }
        } catch (Exception e) {
        }
        // The return to the main screen happens whether or not the writes above succeeded.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("FRAGMENT_ID", 4);
        startActivity(intent);
        getActivity().finish();

    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a MainActivity. Any other host throws
        // ClassCastException here.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(sectionNumber);
    }

    /**
     * Returns the date reached by moving numDaysToAdd working days forward. A start date on a
     * weekend is first moved to Monday: Saturday takes two steps, Sunday one. A zero or negative
     * count returns that adjusted start date.
     */
    public Date addUpDate(Date today, int numDaysToAdd) {

        // Calculates the date as a proposed deadline, skipping weekends
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
        String todayString = dateFormat.format(today);
        calendar.setTime(today); // sets calendar time/date
        // Two checks are needed because a single step from Saturday lands on Sunday, which is
        // still a weekend day.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
            calendar.add(Calendar.DATE, 1); // adds one day
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
            calendar.add(Calendar.DATE, 1); // adds one day

        // Each iteration adds one day and skips any weekend it lands on. A Friday with
        // numDaysToAdd 1 goes to Saturday, then Sunday, and ends on Monday.
        for (int i = 0; i < numDaysToAdd; i++) {
            calendar.add(Calendar.DATE, 1); // adds one day
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                calendar.add(Calendar.DATE, 1); // adds one day
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                calendar.add(Calendar.DATE, 1); // adds one day

        }

        return (calendar.getTime());
    }

    /**
     * Returns the percentage of estimated hours covered by assignments, taking each assigned day
     * as 8 hours. The division is done in int, so it truncates: 3 days is 24
     * hours, and against an estimate of 36 that gives 2400/36 = 66. An estimate of 0 returns 0,
     * which avoids dividing by zero.
     */
    public int getAllocationStatus() {

        // Function to calculate the task allocation status

        int allocStatusUpdated;
        // Starts at 0 so that the sum in the loop below begins empty.
        int alreadyAllocatedHours = 0;
        int estimatedEffortsInHours;

        // Generate dB instance to pull assignment realted data
        DatabaseHelper dbHelper2 = new DatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper2.getWritableDatabase();

        // Assignments are matched by the task detail text shown on screen, not by the task id.
        Cursor cursorAssignments = db.rawQuery("SELECT taskName, numDaysAssigned FROM assignmentlist WHERE taskName = ?", new String[]{"" + ((TextView) rootView.findViewById(R.id.updatetaskdetail)).getText().toString()});
        cursorAssignments.moveToFirst();

        // Compute original estimated effort for the task
        estimatedEffortsInHours = new Integer((((EditText) rootView.findViewById(R.id.updatetaskestimatedefforts)).getText().toString()));
        // new Integer parses the efforts text and throws NumberFormatException if it is empty or
        // not a whole number.
        if (estimatedEffortsInHours == 0) allocStatusUpdated = 0;
        else {
            // Compute already allocated hours for the task
            if (cursorAssignments.getCount() > 0) {
                for (int k = 0; k < cursorAssignments.getCount(); k++) {
                    cursorAssignments.moveToPosition(k);
                    // Each assigned day counts as 8 hours, so assignments of 2 and 1 days give 24
                    // hours.
                    alreadyAllocatedHours += 8 * cursorAssignments.getInt(cursorAssignments.getColumnIndex("numDaysAssigned"));
                }
            } else alreadyAllocatedHours = 0;

            // % allocation = hours already allocated * 100 / original estimated effort
            allocStatusUpdated = (alreadyAllocatedHours * 100) / estimatedEffortsInHours;
        }

        return allocStatusUpdated;
    }

    /**
     * Works out the deadline only when the task is allocated at least 100 percent. Otherwise it
     * returns the date parsed from the fixed string 0/0/00 at the start. The assignments are
     * walked to push an end date forward in working days via addUpDate.
     */
    public Date calculateDeadline(Date tskStartDate) {

        // Method used to calculate the task deadline based on start date, original effort and allocation status
        Date workContinueDate;
        Date assignedStartDate = new Date();
        Double hoursOriginallyEstimated;
        // new Double parses the efforts text, so an empty or non-numeric field throws before any
        // date work is done.
        hoursOriginallyEstimated = new Double(estimatedEffortsText.getText().toString());
        Double hoursAllocated = 0.0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

        Calendar c = Calendar.getInstance();
        Date taskStartDate = tskStartDate;
        workContinueDate = new Date();

        try {
            // A failure to parse is ignored, and workContinueDate then keeps the current date set
            // just above.
            workContinueDate = dateFormat.parse("0/0/00");
        } catch (Exception e) {
        }

        DatabaseHelper dbHelper2 = new DatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper2.getWritableDatabase();
        hoursAllocated = 0.0;
        // Below 100 percent allocation the method skips the whole assignment walk.
        if (getAllocationStatus() >= 100) {
            workContinueDate = taskStartDate;

            Cursor cursorAll = db.rawQuery("SELECT taskName, employeeName, numDaysAssigned, startDate FROM assignmentlist " +
                    "WHERE taskName = ?", new String[]{"" + ((TextView) rootView.findViewById(R.id.updatetaskdetail)).getText().toString()});
            cursorAll.moveToFirst();
            String[] allNameList = new String[cursorAll.getCount()];
            // Rows are handled in the order the query returns them. Each row can only extend the
            // running end date, never pull it back.
            for (int j = 0; j < cursorAll.getCount(); j++) {
                cursorAll.moveToPosition(j);
                allNameList[j] = cursorAll.getString(cursorAll.getColumnIndex("employeeName"));

                try {
                    assignedStartDate = dateFormat.parse(cursorAll.getString(cursorAll.getColumnIndex("startDate")));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Dates are compared through their MM/dd/yy text so that the time of day is
                // ignored. An assignment that starts on the current end date extends the end from
                // there. A later one jumps ahead to its own start, and an earlier one is skipped.
                if (dateFormat.format(assignedStartDate).equals(dateFormat.format(workContinueDate))) {
                    // Multiplying by 8.0 and then dividing by 8.0 leaves numDaysAssigned
                    // unchanged. intValue then truncates it, and one is subtracted because the
                    // start day itself counts, so 3 days starting Monday end on Wednesday.
                    workContinueDate = addUpDate(workContinueDate, (Double.valueOf(Double.valueOf(cursorAll.getDouble(cursorAll.getColumnIndex("numDaysAssigned")) * 8.0) / 8.0).intValue()) - 1);
                } else if (assignedStartDate.after(workContinueDate)) {
                    workContinueDate = assignedStartDate;
                    workContinueDate = addUpDate(workContinueDate, (Double.valueOf(Double.valueOf(cursorAll.getDouble(cursorAll.getColumnIndex("numDaysAssigned")) * 8.0) / 8.0).intValue()) - 1);
                }


            }
            // If no assignment moved the end date off the task start, the estimate alone sets it.
            // For example, 24 hours is 3 days, giving addUpDate(start, 2).
            if (dateFormat.format(tskStartDate).equals(dateFormat.format(workContinueDate))) {
                workContinueDate = addUpDate(workContinueDate, Double.valueOf(hoursOriginallyEstimated / 8.0).intValue() - 1);
            }

        }

        return workContinueDate;
    }

    /**
     * Returns the distinct employee names assigned to the task, each followed by the system line
     * separator, so two names appear on two lines. It returns an empty string when no assignments
     * match.
     */
    public String formOwnerNameString(String tskName) {

        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursorNewUnique = db.rawQuery("SELECT DISTINCT employeeName FROM assignmentlist WHERE taskName = ?", new String[]{"" + tskName});
        cursorNewUnique.moveToFirst();
        String[] uniqueNameList = new String[cursorNewUnique.getCount()];
        String ownerName = "";

        for (int j = 0; j < cursorNewUnique.getCount(); j++) {
            cursorNewUnique.moveToPosition(j);
            uniqueNameList[j] = cursorNewUnique.getString(cursorNewUnique.getColumnIndex("employeeName"));
            // The separator is added after every name, including the last one, which leaves a
            // trailing line break.
            ownerName = ownerName + uniqueNameList[j] + System.getProperty("line.separator");
        }

        return ownerName;
    }

    /**
     * Date picker dialog for the start date field. The chosen date is written back into the owning
     * UpdateTaskFragment's startDateText.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        UpdateTaskFragment updateTaskFragment;
        /**
         * onDateSet writes through this reference, so it must be set before the dialog is shown.
         * The target fragment keeps it across a recreated dialog.
         */
        public void setUpdateTask(UpdateTaskFragment fragment) {
            updateTaskFragment  = fragment ;
            setTargetFragment(fragment, 0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker always opens at today's date, not at the task's current start date.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The fragment is re-read from the target fragment, so the write below reaches the
            // live instance even after the dialog has been recreated.
            updateTaskFragment = (UpdateTaskFragment) getTargetFragment();
            // Do something with the date chosen by the user
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
            Calendar pickedCalendar = Calendar.getInstance();
            // DatePicker gives a zero-based month, which Calendar.set expects, so picking March 15
            // produces the text 03/15 in the MM/dd/yy format.
            pickedCalendar.set(year, month, day);
            Date setDate = pickedCalendar.getTime();

            // Setting this text fires the start-date watcher, which re-validates the field and
            // updates updateFlag.
            updateTaskFragment.startDateText.setText(dateFormat.format(setDate));
        }
    }

    /**
     * Links the new dialog to this fragment before showing it, because onDateSet depends on that
     * link, and shows it under the tag datePicker.
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment newDatePickerFragment = new DatePickerFragment();
        newDatePickerFragment.setUpdateTask(this);
        newDatePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    
}
