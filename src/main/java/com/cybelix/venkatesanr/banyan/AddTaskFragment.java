/*
 * Shows a form for adding a task to a project and saves it in the local SQLite database.
 * onCreateView fills the project spinner from projectlist and wires text watchers whose results
 * feed addFlag. It also makes the start date field open DatePickerFragment, which writes the
 * picked date back into it. When the add button passes its checks, addNewTask inserts a tasklist
 * row and starts MainActivity. The click handler then recomputes the project's current start date,
 * end date and effort hours from its tasks, and updateProjectRevisions copies those values into
 * planrevision for a baselined project. The fields db and cursor are reassigned by several
 * methods.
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

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddTaskFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private ImageButton addButton;
    public View rootView;
    public Spinner projectNameSpinner, taskPrioritySpinner;
    private CharSequence mTitle = "Add Task";
    public int sectionNumber = 31;
    public SQLiteDatabase db;
    private EditText startDate;
    public Cursor cursor;
    public int revisionID = 0;
    /**
     * True only while every watched field's own flag is. The add button refuses to save while it
     * is false.
     */
    public boolean addFlag = true;
    /**
     * Per-field validity set by the text watchers in onCreateView. They start true, and the fields
     * are cleared before the watchers are attached. An untouched empty field therefore stays true
     * here and is caught instead by the empty-text checks in the add button handler.
     */
    public boolean taskDetailFlag = true, taskTypeFlag = true, effortsFlag = true, startDateFlag = true;


    /**
     * Reads every projectName from projectlist, in query order, for the project spinner. It opens
     * its own database handle into the db field and closes it before returning. An empty table
     * gives an empty list.
     */
    public List<String> getAllProjectLabels() {
        List<String> labels = new ArrayList<String>();

        // Select all project names
        String selectQuery = "SELECT projectName FROM projectlist";
        db = new DatabaseHelper(getActivity()).getWritableDatabase();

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

        // returning labels
        return labels;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // The ad banner is in the host activity's layout, not in this fragment's, so it is looked
        // up through getActivity and must be an AdView for the cast.
        View ads = getActivity().findViewById(R.id.adView);
        ((AdView) ads).setVisibility(View.VISIBLE);

        rootView = inflater.inflate(R.layout.fragment_addtask, container, false);

        ((EditText) rootView.findViewById(R.id.addtaskdetail)).setText("");
        ((EditText) rootView.findViewById(R.id.addtaskdetail)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // RulesEngine decides the range. Every watcher recomputes addFlag from all four
                // flags, so one field turning valid cannot hide another that is still invalid.
                taskDetailFlag = RulesEngine.isTextWithinRange((EditText) rootView.findViewById(R.id.addtaskdetail));
                addFlag = taskDetailFlag && taskTypeFlag && effortsFlag && startDateFlag;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        ((EditText) rootView.findViewById(R.id.addtasktype)).setText("");
        ((EditText) rootView.findViewById(R.id.addtasktype)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                taskTypeFlag = RulesEngine.isTextWithinRange((EditText) rootView.findViewById(R.id.addtasktype));
                addFlag = taskDetailFlag && taskTypeFlag && effortsFlag && startDateFlag;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        ((EditText) rootView.findViewById(R.id.addtaskstartdate)).setText("");

        ((EditText) rootView.findViewById(R.id.addtaskestimatedefforts)).setText("");
        ((EditText) rootView.findViewById(R.id.addtaskestimatedefforts)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                effortsFlag = RulesEngine.isEffortsWithinRange((EditText) rootView.findViewById(R.id.addtaskestimatedefforts));
                addFlag = taskDetailFlag && taskTypeFlag && effortsFlag && startDateFlag;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        startDate = (EditText) rootView.findViewById(R.id.addtaskstartdate);
        // TYPE_NULL stops the keyboard from editing the field, so its text comes from the date
        // picker opened by the click listener below.
        startDate.setInputType(InputType.TYPE_NULL);
        startDate.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The date check runs only after the text check passes, so a text that fails
                // isTextWithinRange never reaches isDateWithinRange.
                startDateFlag = RulesEngine.isTextWithinRange(startDate);
                if (startDateFlag == true) {
                    startDateFlag = RulesEngine.isDateWithinRange(startDate);
                }
                addFlag = taskDetailFlag && taskTypeFlag && effortsFlag && startDateFlag;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });


        // Spinner Drop down elements
        List<String> projectLables = getAllProjectLabels();
        // None is put at index 0 so it is the initial selection, and the add handler refuses to
        // save while it is selected.
        projectLables.add(0, "None");
        List<String> priorityLables = new ArrayList<String>();
        // The indexes fix the dropdown order, and the selected label itself is the string
        // addNewTask stores as the priority.
        priorityLables.add(0, "Critical");
        priorityLables.add(1, "High");
        priorityLables.add(2, "Medium");
        priorityLables.add(3, "Low");

        projectNameSpinner = (Spinner) rootView.findViewById(R.id.addtaskprojectname);
        // Both spinners report to this fragment, but its callbacks do nothing; the selections are
        // read directly when the add button is pressed.
        projectNameSpinner.setOnItemSelectedListener(this);

        taskPrioritySpinner = (Spinner) rootView.findViewById(R.id.addtaskpriority);
        taskPrioritySpinner.setOnItemSelectedListener(this);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, projectLables);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, priorityLables);
        priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        projectNameSpinner.setAdapter(dataAdapter);
        taskPrioritySpinner.setAdapter(priorityAdapter);

        addButton = (ImageButton) rootView.findViewById(R.id.addbutton);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // matches takes a regular expression, so an empty pattern matches only an empty
                // string and None matches only that exact label. Any true condition, including a
                // false addFlag, shows the alert and saves nothing.
                if (((EditText) rootView.findViewById(R.id.addtaskdetail)).getText().toString().matches("") ||
                        ((Spinner) rootView.findViewById(R.id.addtaskprojectname)).getSelectedItem().toString().matches("None") ||
                        ((Spinner) rootView.findViewById(R.id.addtaskpriority)).getSelectedItem().toString().matches("None") ||
                        ((EditText) rootView.findViewById(R.id.addtasktype)).getText().toString().matches("") ||
                        ((EditText) rootView.findViewById(R.id.addtaskstartdate)).getText().toString().matches("") ||
                        ((EditText) rootView.findViewById(R.id.addtaskestimatedefforts)).getText().toString().matches("") ||
                        addFlag == false) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
                    alertDialog.setTitle("Add Alert");
                    alertDialog.setMessage("Please fill all the required fields with valid data");
                    alertDialog.show();
                } else {

                    // The updates below read tasklist, so they run after the insert in order to
                    // include the new task, and only when a task was inserted.
                    if (!addNewTask()) {
                        return;
                    }

                    // These three run before updateProjectRevisions because the revision row
                    // copies currStartDate, currEndDate and currEffortHours from projectlist. It
                    // must see the values recomputed with the new task.
                    updateProjectStartDate(((Spinner) rootView.findViewById(R.id.addtaskprojectname)).getSelectedItem().toString());
                    updateProjectEndDate(((Spinner) rootView.findViewById(R.id.addtaskprojectname)).getSelectedItem().toString());

                    updateProjectEfforts(((Spinner) rootView.findViewById(R.id.addtaskprojectname)).getSelectedItem().toString());

                    updateProjectRevisions(((Spinner) rootView.findViewById(R.id.addtaskprojectname)).getSelectedItem().toString());
                }
            }
        });

        return rootView;
    }

    /**
     * Records a snapshot of the project's current plan in planrevision, but only when the
     * project's baselined value is anything other than No.
     */
    public void updateProjectRevisions (String projName ) {

        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");

        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();


        // Get the current plan values of the project
        Cursor projectCursor = db.rawQuery("SELECT baselined, currStartDate, currEndDate, currEffortHours, currResourceCost, currRevenueEstimate from projectlist WHERE projectName=?", new String[]{""+projName});

        // The named project's row must exist, since its first row is read without checking the
        // result of the move.
        projectCursor.moveToFirst();

        if(!projectCursor.getString((projectCursor.getColumnIndex("baselined"))).matches("No")) {

            db = new DatabaseHelper(getActivity()).getWritableDatabase();

            cursor = db.rawQuery("SELECT * FROM planrevision", null);

            int modifiedID;

            // The new id is one more than the _id of the last row the query returns, or 1 for an
            // empty table. For example, rows with ids 1, 2 and 5 in that order give 6.
            if (cursor.getCount() == 0) {
                modifiedID = 1;
            } else {
                cursor.moveToLast();
                modifiedID = cursor.getInt(cursor.getColumnIndex("_id")) + 1;
            }

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
            // The revision is stamped with today's date in the same MM/dd/yy text form as the plan
            // dates.
            String formattedDate = df.format(cal.getTime());


            try {

                // Values are positional, so their order must match the planrevision column order,
                // with the two empty strings filling columns this method does not set. Integer
                // plan values are read with getInt and bound as strings.
                db.execSQL("INSERT INTO planrevision VALUES(?, ?, '', ?, ?, ?, ?, ?, ?, '')", new Object[]{
                        String.valueOf(modifiedID), projName, formattedDate,
                        String.valueOf(projectCursor.getInt((projectCursor.getColumnIndex("currEffortHours")))),
                        projectCursor.getString((projectCursor.getColumnIndex("currStartDate"))),
                        projectCursor.getString((projectCursor.getColumnIndex("currEndDate"))),
                        String.valueOf(projectCursor.getInt((projectCursor.getColumnIndex("currResourceCost")))),
                        String.valueOf(projectCursor.getInt((projectCursor.getColumnIndex("currRevenueEstimate"))))});


            } catch (Exception sqle) {

                // A failed insert is only printed. The caller is not told, and no revision is
                // recorded.
                System.out.println("Exception thrown: " + sqle.getMessage());
            }
        }

    }

    /**
     * Writes the earliest task start date into currStartDate. The dates are stored as MM/dd/yy
     * text, so they are compared by a year, month, day key.
     */
    public void updateProjectStartDate (String projName) {

        Date projStartDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");

        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();

        // MIN works on a yy MM dd key cut from the text. For example, 03/15/24 gives 240315 and
        // 12/31/23 gives 231231, so 12/31/23 is the earliest although it sorts later as plain
        // text. With a single MIN, SQLite returns the bare startDate column from the row holding
        // the minimum, which is why the raw date is selected alongside the key.
        Cursor cursorCurrStartDate = db.rawQuery("SELECT startDate, MIN(substr(startDate, 7, 2) || substr(startDate, 1, 2) || substr(startDate, 4, 2)) FROM tasklist WHERE projectName = ?", new String[]{"" + projName});

        if (cursorCurrStartDate.getCount() > 0) {
            cursorCurrStartDate.moveToFirst();
            try {
                // A value that fails to parse leaves projStartDate at the current time, and that
                // time is what gets written.
                projStartDate = formatter.parse(cursorCurrStartDate.getString(cursorCurrStartDate.getColumnIndex("startDate")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                projStartDate = formatter.parse("0/0/00");
            }catch(Exception e){
                e.printStackTrace();
            }
        }


        ContentValues depdata = new ContentValues();
        // The date is formatted back to MM/dd/yy, so currStartDate keeps the text form that the
        // substr key relies on.
        depdata.put("currStartDate", formatter.format(projStartDate));
        db.update("projectlist", depdata, "projectName=?", new String[]{projName});

    }

    /**
     * Writes the latest deadline, ordered by a year, month, day key, into currEndDate. If that
     * deadline cannot be parsed, the current date is written.
     */
    public void updateProjectEndDate (String projName) {

        Date projEndDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");

        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();

        // Sorting descending on the same yy MM dd key puts the latest deadline first, e.g.
        // 01/10/25 (250110) before 12/31/24 (241231). Only the first row is read.
        Cursor cursorCurrEndDate = db.rawQuery("SELECT deadline FROM tasklist WHERE projectName = ? ORDER BY substr(deadline, 7, 2) || substr(deadline, 1, 2) || substr(deadline, 4, 2) DESC", new String[]{"" + projName});

        if (cursorCurrEndDate.getCount() > 0) {
            cursorCurrEndDate.moveToFirst();

            try {
                projEndDate = formatter.parse(cursorCurrEndDate.getString(cursorCurrEndDate.getColumnIndex("deadline")));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                projEndDate = formatter.parse("0/0/00");
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        ContentValues depdata = new ContentValues();
        depdata.put("currEndDate", formatter.format(projEndDate));

        db.update("projectlist", depdata, "projectName=?", new String[]{projName});

    }

    /**
     * Sums estimatedEfforts over all of the project's tasks and writes the total into
     * currEffortHours, or 0 when the project has no tasks. For tasks of 8 and 12 hours, the total
     * written is 20.
     */
    public void updateProjectEfforts (String projName) {
        int totalProjectEfforts = 0;

        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();

        Cursor cursorEfforts = db.rawQuery("SELECT estimatedEfforts FROM tasklist WHERE projectName = ?", new String[]{"" + projName});

        if (cursorEfforts.getCount() > 0) {
            cursorEfforts.moveToFirst();

            for (int ef=0; ef<cursorEfforts.getCount(); ef++) {
                cursorEfforts.moveToPosition(ef);
                totalProjectEfforts = totalProjectEfforts + cursorEfforts.getInt(cursorEfforts.getColumnIndex("estimatedEfforts"));
            }
        }

        // Update the Projects database with all affected values
        ContentValues depdata = new ContentValues();
        depdata.put("currEffortHours", totalProjectEfforts);
        db.update("projectlist", depdata, "projectName=?", new String[]{projName});

    }

    /**
     * Inserts the form as a new tasklist row, then returns to MainActivity. Task names must be
     * unique across all projects. A duplicate shows an alert and inserts nothing. Returns whether
     * the row was inserted.
     */
    public boolean addNewTask() {

        db = new DatabaseHelper(getActivity()).getWritableDatabase();

        // The check matches taskDetail exactly and ignores the project, so the same name under
        // another project is also refused.
        Cursor uniqueNameValidationCursor = db.rawQuery("SELECT * FROM tasklist WHERE taskDetail=?", new String[]{"" + ((EditText) rootView.findViewById(R.id.addtaskdetail)).getText().toString()});

        if (uniqueNameValidationCursor.getCount() > 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Add Alert");
            alertDialog.setMessage("Given task already exists. Please provide a different unique task name!");
            alertDialog.show();
            return false;
        } else {

            // Get the last value of task ID and get the next one as the new task ID
            cursor = db.rawQuery("SELECT * FROM tasklist", null);

            int modifiedID;

            // Same id rule as for planrevision: last returned _id plus one, or 1 when tasklist is
            // empty.
            if (cursor.getCount() == 0) {
                modifiedID = 1;
            } else{
                cursor.moveToLast();
                modifiedID = cursor.getInt(cursor.getColumnIndex("_id")) + 1;
            }


            try {

                // Values are positional and must follow the tasklist column order: id, detail,
                // project, type, priority, start date and efforts. The empty strings go into the
                // columns this form does not fill.
                db.execSQL("INSERT INTO tasklist VALUES(?, ?, ?, ?, ?, '', ?, ?, '', '', '')", new Object[]{
                        String.valueOf(modifiedID),
                        ((EditText) rootView.findViewById(R.id.addtaskdetail)).getText().toString(),
                        ((Spinner) rootView.findViewById(R.id.addtaskprojectname)).getSelectedItem().toString(),
                        ((EditText) rootView.findViewById(R.id.addtasktype)).getText().toString(),
                        ((Spinner) rootView.findViewById(R.id.addtaskpriority)).getSelectedItem().toString(),
                        ((EditText) rootView.findViewById(R.id.addtaskstartdate)).getText().toString(),
                        ((EditText) rootView.findViewById(R.id.addtaskestimatedefforts)).getText().toString()});


            } catch (Exception sqle) {
                System.out.println("Exception thrown: " + sqle.getMessage());
                // The failure is reported to the user. Returning false stops the caller from
                // running the project updates.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Add Alert");
                alertDialog.setMessage("The task could not be saved. Please try again!");
                alertDialog.show();
                return false;
            }


            // On success the app moves to MainActivity with FRAGMENT_ID 4. startActivity returns
            // at once, so the caller's project updates still run afterwards in the same click
            // handler.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("FRAGMENT_ID", 4);
            startActivity(intent);
            return true;
        }
    }

    /**
     * The host must be a MainActivity, because it is cast to one and given this screen's
     * sectionNumber.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                sectionNumber);
    }

    /**
     * The dialog is shown through the activity's support fragment manager under the tag
     * datePicker, and it gets its link back to this fragment before it is shown.
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment newDatePickerFragment = new DatePickerFragment();
        newDatePickerFragment.setAddTask(this);
        newDatePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Set through setAddTask before the dialog is shown, which also makes it the target
         * fragment; onDateSet reads it again from there.
         */
        AddTaskFragment addTaskFragment;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no
            // adjustment is made.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The field does not survive a recreated dialog, so it is read again from the target.
            addTaskFragment = (AddTaskFragment) getTargetFragment();
            // Write the chosen date into the start date field
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
            Calendar chosen = Calendar.getInstance();
            // The picker passes month zero-based, and Calendar.set takes it that way: year 2024,
            // month 2, day 15 formats as 03/15/24. Setting the text fires the start date watcher,
            // which revalidates the field and updates addFlag.
            chosen.set(year, month, day);
            addTaskFragment.startDate.setText(formatter.format(chosen.getTime()));

        }
        public void setAddTask (AddTaskFragment addTaskFragment) {
            this.addTaskFragment=addTaskFragment;
            setTargetFragment(addTaskFragment, 0);
        }
    }
}
