/*
 * Shows one assignment row chosen by the ASSIGNMENT_ID intent extra, recomputes and stores its
 * cost from the employee's role, and offers update and delete buttons. Delete removes the row
 * after a confirmation dialog. deleteAssignment then calls the update methods in a fixed order to
 * rebuild the values that other tables derive from assignments: task allocation percent, status
 * and deadline; project status, resource cost and revenue; and the employee's task and overlap
 * lists. Every helper opens its own writable database through DatabaseHelper and matches rows by
 * name text, such as taskDetail, projectName or firstName, rather than by id.
 */
package com.cybelix.venkatesanr.banyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Detail screen for one assignment, hosted by MainActivity, which it reaches through onAttach and
 * through intents that carry a FRAGMENT_ID extra.
 */
public class AssignmentDetailsFragment extends Fragment {

    /**
     * Section number reported to MainActivity.onSectionAttached when the fragment attaches.
     */
    public int sectionNumber = 42;

    /**
     * The view
     */
    public View rootView;

    /**
     * Title of this section
     */
    private CharSequence mTitle = "Assignment Details";
    /**
     * Row id read from the host activity's intent; it defaults to 0 when the extra is missing, and
     * it is passed on unchanged when the update screen is opened.
     */
    public int assignmentID;

    /**
     * These views are assigned only when the assignment row is found, so they stay null otherwise;
     * deleteAssignment checks taskNameText for exactly that case.
     */
    public TextView empNameText;
    public TextView projectNameText;
    public TextView taskNameText;
    public TextView startDateText;
    public TextView numDaysAssignedText;
    public TextView costText;
    public TextView statusText;

    /**
     * Writable because onCreateView writes the recomputed cost back to assignmentlist.
     */
    public SQLiteDatabase db;

    private  ImageButton updateButton,deleteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AdView)getActivity().findViewById(R.id.adView)).setVisibility(View.VISIBLE);
        // The container is passed only for layout parameters; attachToRoot is false because the
        // fragment manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_assignmentdetails, container, false);

        // Show the current assignment from the stored value, using the DB helper class
        //id to get the corresponding row from the assignmentlist table
        assignmentID = getActivity().getIntent().getIntExtra("ASSIGNMENT_ID", 0);
        System.out.println("APPLOG: TaskDetailsActivity OnCreate taskID received: " + assignmentID);
        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        // The id is turned into a string so it can be bound to the ? placeholder.
        Cursor cursor = db.rawQuery("SELECT * FROM assignmentlist tsk WHERE tsk._id = ?",
                new String[]{"" + assignmentID});
        System.out.println("APPLOG: Total rows returned by the cursor: " + cursor.getCount());
        // Views are filled only when exactly one row matches; for zero rows the text views stay
        // null and the buttons are still wired up below.
        if(cursor.getCount() == 1) {
            cursor.moveToFirst(); // Retrieve first row of cursor

            //Set values in text box
            //Employee Name
            empNameText = (TextView) rootView.findViewById(R.id.assigndetailsempname);
            empNameText.setText((cursor.getString(cursor.getColumnIndex("employeeName"))));
            //Project Name
            projectNameText = (TextView) rootView.findViewById(R.id.assigndetailsprojectname);
            projectNameText.setText((cursor.getString(cursor.getColumnIndex("projectName"))));
            //Task Name
            taskNameText = (TextView) rootView.findViewById(R.id.assigndetailstaskname);
            taskNameText.setText((cursor.getString(cursor.getColumnIndex("taskName"))));
             //Start Date
            startDateText = (TextView) rootView.findViewById(R.id.assigndetailsstartdate);
            startDateText.setText(cursor.getString(cursor.getColumnIndex("startDate")));
            //Num days assigned
            numDaysAssignedText = (TextView) rootView.findViewById(R.id.assigndetailsnumdaysassigned);
            numDaysAssignedText.setText(cursor.getString(cursor.getColumnIndex("numDaysAssigned")));
            //Cost
            costText = (TextView) rootView.findViewById(R.id.assigneddetailscost);
            costText.setText(cursor.getString(cursor.getColumnIndex("cost")));
            //Status
            statusText = (TextView) rootView.findViewById(R.id.assigneddetailsstatus);
            statusText.setText(cursor.getString(cursor.getColumnIndex("status")));

            //getting the average monthly cost of the employee's role
            int actualCostForTaskInt;
            // Finds the average monthly cost of the role whose name equals the employee's title.
            // The WHERE clause on emp.firstName keeps only joined rows, and only the first row is
            // used.
            Cursor cursorAvgMonthlyCost = db.rawQuery("SELECT rcg.avgmonthlycost, emp.title FROM roleconfig rcg " +
                    "LEFT OUTER JOIN employee emp ON rcg.role = emp.title " +
                    "WHERE emp.firstName =?",new String[]{"" + empNameText.getText()});

            // When no role matches the employee's first name, the stored cost becomes 0.
            if(cursorAvgMonthlyCost.getCount() == 0){
                actualCostForTaskInt = 0;
            }else {
                cursorAvgMonthlyCost.moveToFirst();
                // Both values are parsed as integers, so the shown number of days must be a whole
                // number string.
                Integer monthlyCostCalculated = new Integer(cursorAvgMonthlyCost.getString(cursorAvgMonthlyCost.getColumnIndex("avgmonthlycost")));
                Integer numDays = new Integer(numDaysAssignedText.getText().toString());
                // Pro-rates a month as 30 days with integer division; for example 45000 * 20 / 30
                // = 30000, and 1000 * 1 / 30 = 33.
                actualCostForTaskInt = monthlyCostCalculated * numDays / 30;
            }
            cursorAvgMonthlyCost.close();
            //Updating the cost to the assignment list table
            ContentValues newdepdata = new ContentValues();
            // Assign values for each row.
            newdepdata.put("cost", actualCostForTaskInt);
            // Overwrites the cost column on every opening of the screen, so the displayed cost
            // always comes from the current role table and not from the stored value.
            db.update("assignmentlist", newdepdata, "_id=" + "'" + assignmentID + "'", null);

            // The first cursor still holds the old cost, so the row is read again to show the
            // value just written.
            cursor.close();
            cursor = db.rawQuery("SELECT * FROM assignmentlist tsk WHERE tsk._id = ?",
                    new String[]{"" + assignmentID});
            cursor.moveToFirst();
            costText.setText(cursor.getString(cursor.getColumnIndex("cost")));

        }
        cursor.close();

        // The update button hands off to initiateUpdateTaskActivity, which closes this activity.
        updateButton = (ImageButton) rootView.findViewById(R.id.assigndetailsupdatebutton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateUpdateTaskActivity();
            }
        });

        deleteButton = (ImageButton) rootView.findViewById(R.id.assigndetailsdeletebutton);
        // Deleting asks for confirmation first; the cancel button has a null listener, so it only
        // dismisses the dialog.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Delete Alert");
                alertDialog.setMessage("Are you sure you want to delete the assignment?");

                alertDialog.setNegativeButton(android.R.string.cancel, null);
                alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is deleted and the dependent tables are recalculated before
                        // MainActivity is started with section 5.
                        deleteAssignment();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("FRAGMENT_ID", 5); //arg1 is extraname and arg2 is extravalue
                        startActivity(intent);
                    }
                });

                alertDialog.show();
            }
        });

        return rootView;
    }

    //Update assignment allocation status
    public void updateTaskAllocStatus(String tskName){
        // Recomputes tasklist.allocStatus as the percentage of the task's estimated hours covered
        // by all of its assignments. It expects a tasklist row whose taskDetail equals the name,
        // because it reads the first row of the cursor without checking the count.
        int alreadyAllocatedHours = 0;
        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursorTaskInfo = db.rawQuery("SELECT allocStatus, estimatedEfforts FROM tasklist WHERE taskDetail = ?",
                new String[]{""+tskName});
        cursorTaskInfo.moveToFirst();
        int estimatedEffortsInHours = cursorTaskInfo.getInt(cursorTaskInfo.getColumnIndex("estimatedEfforts"));
        cursorTaskInfo.getInt(cursorTaskInfo.getColumnIndex("allocStatus"));

        // A zero estimate skips the percentage formula, which would otherwise divide by zero, and
        // stores 0.
        if(estimatedEffortsInHours == 0){

            //No efforts estimated, so nothing is allocated
            db = (new DatabaseHelper(getActivity())).getWritableDatabase();
            ContentValues newdepdata = new ContentValues();
            newdepdata.put("allocStatus", 0);
            db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
        }else{
            Cursor cursorAllAssignAllocStatus = db.rawQuery("SELECT numDaysAssigned FROM assignmentlist WHERE taskName = ?",
                    new String[]{""+tskName});
            cursorAllAssignAllocStatus.moveToFirst();
            if(cursorAllAssignAllocStatus.getCount() > 0) {
                for (int k = 0; k < cursorAllAssignAllocStatus.getCount(); k++) {
                    cursorAllAssignAllocStatus.moveToPosition(k);
                    // Each assigned day counts as 8 hours; two assignments of 3 and 2 days give 24
                    // + 16 = 40 hours.
                    alreadyAllocatedHours = alreadyAllocatedHours + 8 * cursorAllAssignAllocStatus.getInt(cursorAllAssignAllocStatus.getColumnIndex("numDaysAssigned"));
                }
            }else{
                alreadyAllocatedHours = 0;
            }
            // Allocation percent counts 8 hours per assigned day and uses integer division. For
            // example 5 days give 40 hours, and against 50 estimated hours that is
            // 40 * 100 / 50 = 80. The value can go above 100.
            int allocStatusUpdated = alreadyAllocatedHours*100/estimatedEffortsInHours;


            //Store the allocation percentage of the task
            db = (new DatabaseHelper(getActivity())).getWritableDatabase();
            ContentValues newdepdata = new ContentValues();
            newdepdata.put("allocStatus", allocStatusUpdated);
            db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
        }
    }

    //Update project cost
    public void updateProjectCost(String projName){
        // Adds up the cost column of every assignment on the project and stores the total in
        // projectlist.currResourceCost.
        int totalCost = 0;
        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursorCost = db.rawQuery("SELECT cost FROM assignmentlist WHERE projectName = ?",
                new String[]{""+projName});
        // A project with no assignments gets a total of 0.
        if(cursorCost.getCount() > 0) {
            cursorCost.moveToFirst();
            for (int ct = 0; ct < cursorCost.getCount(); ct++) {
                cursorCost.moveToPosition(ct);
                totalCost = totalCost + cursorCost.getInt(cursorCost.getColumnIndex("cost"));
            }
        }

        //Store the total resource cost of the project
        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        newdepdata.put("currResourceCost", totalCost);
        db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});
    }

    //Update project revenue
    public void updateProjectRevenue(String projName){
        // Recomputes projectlist.currRevenueEstimate. For hourly charged projects it is built from
        // assignment days and role hourly rates; for other types it is taken from the stored
        // estimate.
        int totalRevenue = 0;
        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursorProjectType = db.rawQuery("SELECT projectType FROM projectlist WHERE projectName=?",
                new String[]{""+projName});
        cursorProjectType.moveToFirst();
        String projectType = cursorProjectType.getString(cursorProjectType.getColumnIndex("projectType"));
        // The type is compared without regard to case, so "hourly charged" also takes this branch.
        if(projectType.equalsIgnoreCase("Hourly Charged")) {
            Cursor cursorEmployees = db.rawQuery("SELECT employeeName, numDaysAssigned FROM assignmentlist WHERE projectName = ?",
                    new String[]{"" + projName});
            if (cursorEmployees.getCount() > 0) {
                cursorEmployees.moveToFirst();
                for (int ecount = 0; ecount < cursorEmployees.getCount(); ecount++) {
                    cursorEmployees.moveToPosition(ecount);
                    // Employees are matched by first name, so every employee row with that first
                    // name adds revenue for the same assignment.
                    Cursor cursorRole = db.rawQuery("SELECT title FROM employee WHERE firstName = ?",
                            new String[]{"" + cursorEmployees.getString(cursorEmployees.getColumnIndex("employeeName"))});
                    if (cursorRole.getCount() > 0) {
                        cursorRole.moveToFirst();
                        for (int rcount = 0; rcount < cursorRole.getCount(); rcount++) {
                            cursorRole.moveToPosition(rcount);
                            Cursor cursorRate = db.rawQuery("SELECT hourlyrate FROM roleconfig WHERE role = ?",
                                    new String[]{"" + cursorRole.getString(cursorRole.getColumnIndex("title"))});
                            if (cursorRate.getCount() > 0) {
                                cursorRate.moveToFirst();
                                // 8 hours a day times the rate times the days; for example a rate
                                // of 50 for 3 days adds 50 * 8 * 3 = 1200.
                                totalRevenue = totalRevenue + cursorRate.getInt(cursorRate.getColumnIndex("hourlyrate")) * 8 * cursorEmployees.getInt(cursorEmployees.getColumnIndex("numDaysAssigned"));
                            }
                        }
                    }
                }
            }else{
                totalRevenue = 0;
            }
        }else{
            // For other project types the current estimate is read again; the cursor is never
            // moved, so each pass adds the first row's value, and with one matching row the stored
            // value is written back unchanged.
            Cursor cursorRevenue = db.rawQuery("SELECT currRevenueEstimate FROM projectlist WHERE projectName = ?",
                    new String[]{""+projName});
            if(cursorRevenue.getCount() > 0) {
                cursorRevenue.moveToFirst();
                for (int cct = 0; cct < cursorRevenue.getCount(); cct++) {
                    totalRevenue = totalRevenue + cursorRevenue.getInt(cursorRevenue.getColumnIndex("currRevenueEstimate"));
                }
            }
        }

        //Store the revenue estimate of the project
        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        newdepdata.put("currRevenueEstimate", totalRevenue);
        db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});
    }

    //Update project status
    public void updateProjectStatus(String projName){

        // Marks the project Incomplete if any of its tasks is Incomplete, and Complete otherwise.
        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursorProjectStatus = db.rawQuery("SELECT status from tasklist WHERE projectName=?",
                new String[]{""+projName});
        // A project with no tasks keeps its current status.
        if(cursorProjectStatus.getCount() != 0) {
            cursorProjectStatus.moveToFirst();
            for (int i = 0; i < cursorProjectStatus.getCount(); i++) {
                cursorProjectStatus.moveToPosition(i);
                // matches needs the whole status to equal "Incomplete" exactly, so other spellings
                // or letter cases count as complete.
                if (cursorProjectStatus.getString(cursorProjectStatus.getColumnIndex("status")).matches("Incomplete")) {
                    db = (new DatabaseHelper(getActivity())).getWritableDatabase();
                    ContentValues newdepdata = new ContentValues();
                    newdepdata.put("currStatus", "Incomplete");
                    db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});
                    // The first incomplete task decides the outcome, so the remaining rows are not
                    // read.
                    return;
                }
            }
            db = (new DatabaseHelper(getActivity())).getWritableDatabase();
            ContentValues newdepdata = new ContentValues();
            newdepdata.put("currStatus", "Complete");
            db.update("projectlist", newdepdata, "projectName=?", new String[]{"" + projName});
        }
    }

    //Update task status
    public void updateTaskStatus(String tskName){
        // Sets the task status from its allocation percent and its assignments. Below 100 percent
        // the task is always Incomplete; at 100 or more it is Complete unless some assignment is
        // Incomplete. If the task has no tasklist row, nothing is written.
        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursorTaskStatus = db.rawQuery("SELECT allocStatus, status from tasklist WHERE taskDetail=?",
                new String[]{""+tskName});
        if(cursorTaskStatus.getCount() != 0) {
            cursorTaskStatus.moveToFirst();
            // This reads the allocStatus stored by updateTaskAllocStatus, so that method must run
            // first for the result to reflect the current assignments.
            if (cursorTaskStatus.getInt(cursorTaskStatus.getColumnIndex("allocStatus")) >= 100) {
                Cursor cursorAllAssignStatus = db.rawQuery("SELECT status from assignmentlist WHERE taskName=?",
                        new String[]{""+tskName});
                cursorAllAssignStatus.moveToFirst();
                for (int i = 0; i < cursorAllAssignStatus.getCount(); i++) {
                    cursorAllAssignStatus.moveToPosition(i);
                    if (cursorAllAssignStatus.getString(cursorAllAssignStatus.getColumnIndex("status")).matches("Incomplete")) {
                        //Updating the status of the task
                        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
                        ContentValues newdepdata = new ContentValues();
                        newdepdata.put("status", "Incomplete");
                        db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
                        return;
                    }
                }
                //If code reaches here, all assignmentlist status's are complete
                db = (new DatabaseHelper(getActivity())).getWritableDatabase();
                // This branch is also reached when a fully allocated task has no assignments,
                // because the loop body never runs.
                ContentValues newdepdata = new ContentValues();
                newdepdata.put("status", "Complete");
                db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
            } else { //task not fully allocated
                //Updating the status of the task
                db = (new DatabaseHelper(getActivity())).getWritableDatabase();
                ContentValues newdepdata = new ContentValues();
                newdepdata.put("status", "Incomplete");
                db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
            }
        }
    }

    /**
     * This function is called when the update assignment button is pressed
     */
    public void initiateUpdateTaskActivity(){

        // Reopens MainActivity on section 43 and passes along the same ASSIGNMENT_ID extra that
        // this fragment read.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        System.out.println("APPLOG: taskID at initiateUpdateTaskActivity: " + assignmentID);
        intent.putExtra("ASSIGNMENT_ID", assignmentID);
        intent.putExtra("FRAGMENT_ID", 43); //arg1 is extraname and arg2 is extravalue
        startActivity(intent);
        // Finishing the current activity keeps the detail screen out of the back stack.
        getActivity().finish();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a MainActivity; any other activity makes the cast throw
        // ClassCastException.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(sectionNumber);
    }

    //Function to update Resource's Tasklist
    public void updateResourceTasks(String resourceName){

        // Stores in employee.taskList the distinct task names of the resource's assignments, each
        // followed by a semicolon.
        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        String[] uniqueTaskNameList;
        String taskNameList = "";
        Cursor cursorNewUnique = db.rawQuery("SELECT DISTINCT taskName FROM assignmentlist WHERE employeeName = ?",
                new String[]{""+resourceName});
        cursorNewUnique.moveToFirst();
        uniqueTaskNameList = new String[cursorNewUnique.getCount()];

        if(cursorNewUnique.getCount() > 0) {
            for (int j = 0; j < cursorNewUnique.getCount(); j++) {
                cursorNewUnique.moveToPosition(j);
                uniqueTaskNameList[j] = cursorNewUnique.getString(cursorNewUnique.getColumnIndex("taskName"));
                // For example the tasks Design and Testing give "Design;Testing;".
                taskNameList = taskNameList + uniqueTaskNameList[j] + ";";
            }
        }else{
            // A resource with no assignments is given the text "None".
            taskNameList = "None";
        }


        //Store the resource's task list
        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        newdepdata.put("taskList", taskNameList);
        db.update("employee", newdepdata, "firstName=?", new String[]{"" + resourceName});

    }
    //Function to return the date after adding the given number of working days
    public Date addUpDate(Date today, int numDaysToAdd){
        Calendar calendar;
        calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
        sdf.format(today);
        // A start on Saturday moves forward twice to Monday, and a start on Sunday moves once to
        // Monday, so counting always begins on a weekday.
        calendar.setTime(today);
        // check date if date = Sunday or Saturday
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Each step advances one day and then skips Saturday and Sunday. A Thursday plus 2 gives
        // Friday, then Saturday, Sunday and finally Monday, so the result is numDaysToAdd working
        // days after the start, and a count of 0 or less returns the adjusted start.
        for(int i=0; i< numDaysToAdd; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            // check date if date = Sunday or Saturday
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return calendar.getTime();
    }

    //Function to update Resource's Overlapping tasks
    public void updateResourceOverlappingTasks(String resourceName){
        // Compares every assignment of the resource with every other one and writes into
        // employee.allocStatus the outer row's task name for each pair with different task names
        // whose date spans touch or overlap.
        Date startDateAllAlloc = new Date();
        Date startDateCheckAlloc = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
        String overlapTaskName = "";

        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursorAllAlloc = db.rawQuery("SELECT taskName, startDate, numDaysAssigned FROM assignmentlist WHERE employeeName = ?",
                new String[]{""+resourceName});
        cursorAllAlloc.moveToFirst();
        // A second cursor over the same rows lets the inner loop move independently of the outer
        // loop.
        Cursor cursorCheckAlloc = db.rawQuery("SELECT taskName, startDate, numDaysAssigned FROM assignmentlist WHERE employeeName = ?",
                new String[]{""+resourceName});
        cursorCheckAlloc.moveToFirst();
        if(cursorAllAlloc.getCount() > 0) {
            for (int i = 0; i < cursorAllAlloc.getCount(); i++) {
                cursorAllAlloc.moveToPosition(i);
                // If a start date fails to parse, the last successfully parsed date is used, or
                // the current time for the first row.
                try {
                    startDateAllAlloc = sdf.parse(cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("startDate")));
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The end date is the start plus numDaysAssigned working days, computed by
                // addUpDate.
                Date endDateAllAlloc = addUpDate(startDateAllAlloc, cursorAllAlloc.getInt(cursorAllAlloc.getColumnIndex("numDaysAssigned")));
                for(int k = 0; k < cursorCheckAlloc.getCount(); k++) {
                    cursorCheckAlloc.moveToPosition(k);
                    try {
                        startDateCheckAlloc = sdf.parse(cursorCheckAlloc.getString(cursorCheckAlloc.getColumnIndex("startDate")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Date endDateCheckAlloc = addUpDate(startDateCheckAlloc, cursorCheckAlloc.getInt(cursorCheckAlloc.getColumnIndex("numDaysAssigned")));

                    // Pairs with the same task name never count. Dates are compared as formatted
                    // MM/dd/yy text, so times of day do not matter, and only the first condition
                    // that holds adds a name. A task can therefore appear once for each other
                    // assignment that it overlaps.
                    if (sdf.format(startDateAllAlloc).equals(sdf.format(startDateCheckAlloc)) && !(cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("taskName")).equals(cursorCheckAlloc.getString(cursorCheckAlloc.getColumnIndex("taskName"))))) {
                        overlapTaskName = overlapTaskName + cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("taskName")) + "; ";
                    }else if(sdf.format(startDateAllAlloc).equals(sdf.format(endDateCheckAlloc)) && !(cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("taskName")).equals(cursorCheckAlloc.getString(cursorCheckAlloc.getColumnIndex("taskName"))))){
                        overlapTaskName = overlapTaskName + cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("taskName")) + "; ";
                    }else if(sdf.format(endDateAllAlloc).equals(sdf.format(startDateCheckAlloc)) && !(cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("taskName")).equals(cursorCheckAlloc.getString(cursorCheckAlloc.getColumnIndex("taskName"))))){
                        overlapTaskName = overlapTaskName + cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("taskName")) + ";";
                    }else if(sdf.format(endDateAllAlloc).equals(sdf.format(endDateCheckAlloc)) && !(cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("taskName")).equals(cursorCheckAlloc.getString(cursorCheckAlloc.getColumnIndex("taskName"))))) {
                        overlapTaskName = overlapTaskName + cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("taskName")) + ";";
                    }else if(((startDateAllAlloc.after(startDateCheckAlloc)) && (startDateAllAlloc.before(endDateCheckAlloc))) && !(cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("taskName")).equals(cursorCheckAlloc.getString(cursorCheckAlloc.getColumnIndex("taskName"))))) {
                        overlapTaskName = overlapTaskName + cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("taskName")) + ";";
                    }else if(((endDateAllAlloc.after(startDateCheckAlloc)) && (endDateAllAlloc.before(endDateCheckAlloc))) && !(cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("taskName")).equals(cursorCheckAlloc.getString(cursorCheckAlloc.getColumnIndex("taskName"))))) {
                        overlapTaskName = overlapTaskName + cursorAllAlloc.getString(cursorAllAlloc.getColumnIndex("taskName")) + ";";
                    }
                }
            }
        }else{
            overlapTaskName = "None";
        }

        //Store the resource's overlapping tasks
        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        ContentValues newdepdata = new ContentValues();
        // The overlap text goes into the employee table's allocStatus column, with "None" when the
        // resource has no assignments.
        newdepdata.put("allocStatus", overlapTaskName);
        db.update("employee", newdepdata, "firstName=?", new String[]{"" + resourceName});

    }
    //Update Task Deadline
    public void updateTaskEndDate(String tskName){

        // Computes tasklist.deadline. For a task below 100 percent allocation, or one without
        // assignments, it writes the formatted result of parsing "0/0/00". Otherwise it chains the
        // assignments into a working-day end date.
        Date startDateAll = new Date();
        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor effortsEstimatedFromDB = db.rawQuery("SELECT estimatedEfforts, startDate FROM tasklist WHERE taskDetail=?",
                new String[]{""+tskName});
        effortsEstimatedFromDB.moveToFirst();
        // Read as an integer and kept as a Double so that dividing by 8 later gives working days,
        // for example 40 hours / 8 = 5 days.
        Double hoursOriginallyEstimated = new Double(effortsEstimatedFromDB.getInt(effortsEstimatedFromDB.getColumnIndex("estimatedEfforts")));
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");

        Date taskStartDate = new Date();

        try {
            taskStartDate = sdf.parse(effortsEstimatedFromDB.getString(effortsEstimatedFromDB.getColumnIndex("startDate")));
        }catch(Exception e){}

        // If the later parse fails, the running date starts from the task's start date instead.
        Date workContinueDateDate = taskStartDate;
        try {
            workContinueDateDate = sdf.parse("0/0/00");
        }catch(Exception e){}
        // This reads the allocStatus that updateTaskAllocStatus stored, so that method must run
        // first.
        int currentStatus = getTaskAllocationStatus(tskName);

        if((currentStatus) < 100) { //allocationstatus
            try {
                workContinueDateDate = sdf.parse("0/0/00");
            }catch(Exception e){}
            //Store the deadline of the task
            db = (new DatabaseHelper(getActivity())).getWritableDatabase();
            ContentValues newdepdata = new ContentValues();
            newdepdata.put("deadline", sdf.format(workContinueDateDate));
            db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
        }else{
            // Retrieve all assignments to this task
            Cursor cursorAll = db.rawQuery("SELECT taskName, employeeName, numDaysAssigned, startDate FROM assignmentlist WHERE taskName = ?",
                    new String[]{"" + tskName});
            cursorAll.moveToFirst();
            // Assignments are visited in cursor order. One that starts on the running date, or
            // after it, moves the running date to its last working day; one that starts before the
            // running date is ignored.
            if (cursorAll.getCount() > 0) {
                //There are some assignments to the task
                String[] allNameList = new String[cursorAll.getCount()];
                for (int j = 0; j < cursorAll.getCount(); j++) {
                    cursorAll.moveToPosition(j);
                    allNameList[j] = cursorAll.getString(cursorAll.getColumnIndex("employeeName"));

                    //Get assign startDate
                    try {
                        startDateAll = sdf.parse(cursorAll.getString(cursorAll.getColumnIndex("startDate")));
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                    //Get assign numdays
                    if(sdf.format(startDateAll).equals(sdf.format(workContinueDateDate))){
                        // Multiplying by 8 and dividing by 8 leaves the day count, truncated to an
                        // int; one is subtracted so that the start day counts as the first day.
                        // For example a 5-day assignment from a Monday ends on Friday.
                        workContinueDateDate = addUpDate(workContinueDateDate, (Double.valueOf(cursorAll.getDouble(cursorAll.getColumnIndex("numDaysAssigned"))*8 / 8).intValue())-1);

                    }else if(startDateAll.after(workContinueDateDate)){
                        // A later assignment restarts the chain at its own start date, so any gap
                        // between assignments is passed over.
                        workContinueDateDate = startDateAll;
                        workContinueDateDate = addUpDate(workContinueDateDate, (Double.valueOf(cursorAll.getDouble(cursorAll.getColumnIndex("numDaysAssigned"))*8 / 8).intValue())-1);
                    }
                }
                // When no assignment moved the running date off the task's start day, the deadline
                // comes from the estimate, that is estimated hours / 8 working days counted from
                // the start.
                if(sdf.format(taskStartDate).equals(sdf.format(workContinueDateDate))){
                    workContinueDateDate = addUpDate(workContinueDateDate, (Double.valueOf(hoursOriginallyEstimated / 8).intValue())-1);
                }
                db = (new DatabaseHelper(getActivity())).getWritableDatabase();
                ContentValues newdepdata = new ContentValues();
                newdepdata.put("deadline", sdf.format(workContinueDateDate));
                db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
            }else{
                //There are no assignments to the task
                try {
                    workContinueDateDate = sdf.parse("0/0/00");
                }catch(Exception e){
                    e.printStackTrace();
                }
                db = (new DatabaseHelper(getActivity())).getWritableDatabase();
                ContentValues newdepdata = new ContentValues();
                newdepdata.put("deadline", sdf.format(workContinueDateDate));
                db.update("tasklist", newdepdata, "taskDetail=?", new String[]{"" + tskName});
            }
        }
    }
    /**
     * Returns the stored allocation percent of the first tasklist row with that name; it expects
     * such a row to exist.
     */
    public int getTaskAllocationStatus(String tskName){
        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursorAllocStatus = db.rawQuery("SELECT allocStatus from tasklist WHERE taskDetail = ?",
                new String[]{""+tskName});
        cursorAllocStatus.moveToFirst();
        return cursorAllocStatus.getInt(cursorAllocStatus.getColumnIndex("allocStatus"));
    }

    /**
     * Deletes the shown assignment and then recalculates every derived value that depends on it.
     */
    public void deleteAssignment(){
        // No assignment is shown when its row was not found, so there is nothing to delete.
        if (taskNameText == null) return;
        SQLiteDatabase db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        // The names are read from the views before the row is deleted, because after the deletion
        // they can no longer be looked up by id.
        String projName = projectNameText.getText().toString();
        String tskName = taskNameText.getText().toString();
        String empName = empNameText.getText().toString();
        try {
            // Any exception from the delete is ignored, and the recalculation still runs on the
            // remaining rows.
            db.execSQL("DELETE FROM assignmentlist WHERE _id = " + assignmentID);
        }catch (Exception e){}
        // Recalculate the task, project and resource values that depend on the assignment

        updateTaskAllocStatus(tskName);
        // The order matters: status and deadline read the allocStatus written just before them,
        // and project status reads the task statuses written by updateTaskStatus.
        updateTaskStatus(tskName);
        updateTaskEndDate(tskName);
        updateProjectStatus(projName);
        updateProjectCost(projName);
        updateProjectRevenue(projName);
        updateResourceOverlappingTasks(empName);
        updateResourceTasks(empName);

    }
}
