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

public class TaskDetailsFragment extends Fragment{
	public int taskID;
	public View rootView;
	public TextView taskDetailText;
    public TextView projectNameText;
    public TextView taskTypeText;
    public TextView priorityText;
    public TextView taskOwnerText;
    public TextView estimatedEffortsText;
    public TextView startDateText;
    public TextView deadlineText;
    public TextView statusText;
    public TextView allocstatusText;
    public int sectionNumber = 30;
    private CharSequence mTitle = "Task Details";
    private ImageButton deleteButton;
    private ImageButton updateButton;
    public SQLiteDatabase db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		// rootView is analogous to the view object in Activity
		 final AdView adView =(AdView) getActivity().findViewById(R.id.adView);
         adView.setVisibility(View.VISIBLE);
	     rootView = inflater.inflate(R.layout.fragment_taskdetails, container, false);
		
	     // A missing TASK_ID extra yields 0, which then selects no row, so the fields below stay
	     // at their layout defaults.
	     taskID = getActivity().getIntent().getIntExtra("TASK_ID", 0);
	     System.out.println("EBIX: TaskDetailsActivity OnCreate taskID received: "+taskID);
		// Perform db related logic
		db = new DatabaseHelper(getActivity()).getWritableDatabase();
		String taskOwnerStr="";
		// Retrieve data corresponding to the task
		Cursor cursor = db.rawQuery("SELECT tsk._id, tsk.taskDetail, "
				+ "tsk.projectName, tsk.taskType, tsk.priority, tsk.taskOwner, tsk.startDate,"
				+ " tsk.estimatedEfforts, tsk.deadline, tsk.status, tsk.allocStatus FROM tasklist tsk WHERE"
				+ " tsk._id = ?", new String[] { "" + taskID });
	
		System.out.println("EBIX: Total rows returned by the cursor: "+cursor.getCount());
		// The view fields are assigned only when exactly one task matches; otherwise they stay
		// null; getTaskDeadline reads them directly and runs only in this branch, and deleteTask
		// returns at once when it has not run.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			taskDetailText = (TextView) rootView.findViewById(R.id.taskdetail);
			taskDetailText.setText(cursor.getString(cursor
					.getColumnIndex("taskDetail")));

			projectNameText = (TextView) rootView.findViewById(R.id.projectnameintrackerdetails);
			projectNameText.setText(cursor.getString(cursor
					.getColumnIndex("projectName")));

			taskTypeText = (TextView) rootView.findViewById(R.id.tasktype);
			taskTypeText.setText(cursor.getString(cursor
					.getColumnIndex("taskType")));

			priorityText = (TextView) rootView.findViewById(R.id.priority);
			priorityText.setText(cursor.getString(cursor
					.getColumnIndex("priority")));
			
			// Get estimated Efforts
			estimatedEffortsText = (TextView) rootView.findViewById(R.id.taskestimatedefforts);
			// This must be set before getTaskDeadline runs, because that method parses this text
			// as the hour estimate.
			estimatedEffortsText.setText(cursor.getString(cursor
						.getColumnIndex("estimatedEfforts")));
						
			taskOwnerText = (TextView) rootView.findViewById(R.id.taskowner);
			// Owners are looked up by the task detail text, so this has to follow the taskdetail
			// assignment above.
			taskOwnerStr = queryTasksOwnerString();
			taskOwnerText.setText(taskOwnerStr);
			
			startDateText = (TextView) rootView.findViewById(R.id.startdate);
			startDateText.setText(cursor
						.getString(cursor.getColumnIndex("startDate")));
			
			SimpleDateFormat deadlineDateFormat = new SimpleDateFormat("MM/dd/yy");
			String taskStartDateStr = startDateText.getText().toString();
			// If parsing fails, the current date is kept as the start date.
			Date taskStartDate = new Date();
			try {
				taskStartDate = deadlineDateFormat.parse(taskStartDateStr);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		
			deadlineText = (TextView) rootView.findViewById(R.id.deadline);
			// The stored deadline is not displayed; it is recomputed from assignments and the hour
			// estimate every time the screen opens.
			deadlineText.setText(deadlineDateFormat.format(getTaskDeadline(taskStartDate)));
			
			statusText = (TextView) rootView.findViewById(R.id.status);
			statusText.setText(cursor
						.getString(cursor.getColumnIndex("status")));
			
			allocstatusText = (TextView) rootView.findViewById(R.id.allocstatusintrackerdet);
			allocstatusText.setText(cursor
						.getString(cursor.getColumnIndex("allocStatus")));
			
		}
		
		updateButton = (ImageButton) rootView.findViewById(R.id.updatebutton);
		updateButton.setOnClickListener(new View.OnClickListener() {
			// called when the user taps (clicks) the button that opens the update screen
				public void onClick(View view) {
					initiateUpdateTaskActivity();
				}

			});
		
		deleteButton = (ImageButton) rootView.findViewById(R.id.deletebutton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			// called when the user taps (clicks) the button that starts the dialog
				public void onClick(View view) {
					deleteTask();
				}
			});
		// Writes the displayed values back, including the recomputed deadline, so the stored
		// deadline follows the assignments on each visit.
		updateTask();
		return rootView;
	}
	public void initiateUpdateTaskActivity(){
		//Copy intent extra parameters to the new activity
		Intent intent = new Intent(getActivity(), MainActivity.class);
		System.out.println("EBIX: taskID at initiateUpdateTaskActivity: "+taskID);
		intent.putExtra("TASK_ID", taskID);
		// Finishing this activity keeps it out of the back stack once the update screen opens.
		intent.putExtra("FRAGMENT_ID", 32);
        startActivity(intent);
        getActivity().finish();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(sectionNumber);
	}
	public void deleteTask(){
		// No task is shown when its row was not found, so there is nothing to delete.
		if (taskDetailText == null) return;
		SQLiteDatabase db = new DatabaseHelper(getActivity())
		.getWritableDatabase();
		// Determine if the task has been assigned. If yes, show an alert message
		// saying that it cannot be deleted
		Cursor cursorAssignList = db
				.rawQuery(
						"SELECT * FROM assignmentlist WHERE taskName =? ",
						new String[] { ""+ taskDetailText
								.getText().toString() });
		// Assignments refer to tasks by name rather than id, so any assignment row with this
		// task's detail text blocks deletion.
		if (cursorAssignList.getCount() > 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
			.create();
			alertDialog.setTitle("Delete Alert");
			alertDialog.setMessage("This task has been assigned for completion. " +
					"Remove the assignments before deleting this task.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}else{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle("Delete Alert");
		alertDialog.setMessage("Are you sure you want to delete the task?");
		alertDialog.setNegativeButton(android.R.string.cancel, null);
		alertDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {

				// delete the corresponding entry from database
				SQLiteDatabase db = new DatabaseHelper(getActivity())
				.getWritableDatabase();

				try {

					String projectName = ((TextView) rootView.findViewById(R.id.projectnameintrackerdetails))
					.getText().toString();
					// The project rollups below run after the delete so that they leave this task
					// out.
					db.execSQL("DELETE FROM tasklist WHERE _id = "
							+ taskID);
					
					// Update startDate
					updateProjectStartDate(projectName);
					// Update endDate
					updateProjectEndDate(projectName);
					// Update efforts
					updateProjectEfforts(projectName);
					//Update revisions
					updateProjectRevisions(projectName);
					
					// Refresh screen
					Intent intent = new Intent(getActivity(),MainActivity.class);
					intent.putExtra("FRAGMENT_ID", 4);
			        startActivity(intent);
					getActivity().finish();

				} catch (Exception e) {
				}
			}
		});
		alertDialog.show();
	}
	}
	public void updateProjectRevisions(String projName){
		SimpleDateFormat startDateFormat = new SimpleDateFormat(
		"MM/dd/yy");
		//
		// Query Project table to retrieve the current values of
		// startDate, endDate, effort hours, resource cost and revenue
		// estimate following a create / delete / update task action.
		//
		SQLiteDatabase db = new DatabaseHelper(getActivity())
		.getWritableDatabase();
		Cursor cursorProject = db
				.rawQuery(
						"SELECT currStartDate, currEndDate, currEffortHours, currResourceCost, currRevenueEstimate from projectlist WHERE projectName=?",
						new String[] { "" + projName });
		cursorProject.moveToFirst();

		// Make an entry into planrevision as the action has been confirmed
		// fetch the latest startDate, endDate, projectTotalEstimate
		int revisionID;
		db = new DatabaseHelper(getActivity()).getWritableDatabase();
		// The new id is the last row's _id plus one, so this assumes the final row holds the
		// largest id; an empty table starts at 1.
		Cursor cursorRevisions = db.rawQuery("SELECT * FROM planrevision",null);
		if (cursorRevisions.getCount() == 0) {
			revisionID = 1;
		} else {
			cursorRevisions.moveToLast();
			revisionID = cursorRevisions.getInt(cursorRevisions
					.getColumnIndex("_id")) + 1;
		}
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
		String formattedDate = df.format(c.getTime());
		String revType = "";
		try {

			// Any failure here, including a missing project row in cursorProject, is caught and only
			// printed; no revision is written.
			db
					.execSQL(
							"INSERT INTO planrevision VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, '')",
							new Object[] {
									"" + revisionID,
									"" + projName,
									revType,
									formattedDate,
									"" + cursorProject.getInt(cursorProject
											.getColumnIndex("currEffortHours")),
									"" + cursorProject.getString(cursorProject
											.getColumnIndex("currStartDate")),
									"" + cursorProject.getString(cursorProject
											.getColumnIndex("currEndDate")),
									"" + cursorProject
											.getInt(cursorProject
													.getColumnIndex("currResourceCost")),
									"" + cursorProject.getInt(cursorProject.getColumnIndex("currRevenueEstimate")) });

		} catch (Exception e) {
			System.out.println("Exception thrown: "
					+ e.getMessage());
		}
	}
	public void updateProjectStartDate(String projName){
		// Determine the least startDate from the tasklist
		Date startDate = new Date();
		SimpleDateFormat startDateFormat = new SimpleDateFormat(
		"MM/dd/yy");
		SQLiteDatabase db = new DatabaseHelper(getActivity())
		.getWritableDatabase();
		// An aggregate returns one row even when the project has no tasks; its value is then NULL,
		// the parse fails, and the current date is stored. The minimum is taken on a
		// year-month-day key, and the row holding it gives its startDate.
		Cursor cursorCurrStartDate = db
		.rawQuery(
				"SELECT startDate, MIN(substr(startDate, 7, 2) || substr(startDate, 1, 2) || substr(startDate, 4, 2)) FROM tasklist WHERE projectName = ?",
				new String[] { "" + projName });
		if (cursorCurrStartDate.getCount() > 0) {
			cursorCurrStartDate.moveToFirst();

			try {
				startDate = startDateFormat.parse(cursorCurrStartDate
						.getString(cursorCurrStartDate
								.getColumnIndex("startDate")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				startDate = startDateFormat.parse("0/0/00");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Update currStartDate in the projects table.
		ContentValues depdata = new ContentValues();
		depdata.put("currStartDate", startDateFormat.format(startDate));
		db.update("projectlist", depdata, "projectName=?", new String[] { "" + projName });
	}
	public void updateProjectEndDate(String projName){
		// Determine the latest deadline from the tasklist and use it for currEndDate
		Date endDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
		"MM/dd/yy");
		SQLiteDatabase db = new DatabaseHelper(getActivity())
		.getWritableDatabase();
		// Only the first row is used; MM/dd/yy deadlines are sorted on a year-month-day key.
		Cursor cursorCurrEndDate = db
		.rawQuery(
				"SELECT deadline FROM tasklist WHERE projectName = ? ORDER BY substr(deadline, 7, 2) || substr(deadline, 1, 2) || substr(deadline, 4, 2) DESC",
				new String[] { "" + projName });
		// With no tasks left, the fallback date string is parsed, and if that fails the current
		// date is kept.
		if (cursorCurrEndDate.getCount() > 0) {
			cursorCurrEndDate.moveToFirst();
			try {
				endDate = dateFormat.parse(cursorCurrEndDate
						.getString(cursorCurrEndDate
								.getColumnIndex("deadline")));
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
		// Update currEndDate in the projects table.
		ContentValues depdata = new ContentValues();
		depdata.put("currEndDate", dateFormat.format(endDate));
		db.update("projectlist", depdata, "projectName=?", new String[] { "" + projName });
	}
	public void updateProjectEfforts(String projName){
		// Update currEffortHours into projectlist
		int efforts = 0;
		int totalProjectEfforts = 0;
		SQLiteDatabase db = new DatabaseHelper(getActivity())
		.getWritableDatabase();
		Cursor cursorEfforts = db
		.rawQuery("SELECT estimatedEfforts FROM tasklist WHERE projectName = ?",
				new String[] { "" + projName });
		if (cursorEfforts.getCount() > 0) {
			cursorEfforts.moveToFirst();
			// No tasks gives a total of 0, which is still written to the project.
			for (int ef = 0; ef < cursorEfforts.getCount(); ef++) {
				cursorEfforts.moveToPosition(ef);
				efforts = cursorEfforts.getInt(cursorEfforts
						.getColumnIndex("estimatedEfforts"));
				totalProjectEfforts = totalProjectEfforts + efforts;
			}
		}
		ContentValues depdata = new ContentValues();
		depdata.put("currEffortHours", totalProjectEfforts);
		db.update("projectlist", depdata, "projectName=?",
				new String[] { "" + projName });
	}
	/**
	 * Moves forward numDaysToAdd working days, skipping Saturdays and Sundays; a weekend start is
	 * first moved to Monday. Zero or a negative count only does that weekend shift.
	 */
	public Date addUpDate(Date today, int numDaysToAdd) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
		String todayAsString = dateFormat.format(today);

		// Set the calendar to the date represented by today.
		calendar.setTime(today);

		// Skip a weekend start so counting begins on a working day
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
				|| calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Two checks are needed because Saturday plus one day is Sunday.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
				|| calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		// Example: from a Friday with numDaysToAdd 1, one day lands on Saturday, two skips reach
		// Monday, and Monday is returned.
		for (int i = 0; i < numDaysToAdd; i++) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
					|| calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
					|| calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return calendar.getTime();
	}
	public void updateTask(){
		
		db = new DatabaseHelper(getActivity()).getWritableDatabase();
		
		
		try {

			// Approach - Obtain the indicated values from the view
			// and then update the table.

			ContentValues data = new ContentValues();
			data.put("taskDetail", ((TextView) rootView.findViewById(R.id.taskdetail))
					.getText().toString());
			data.put("projectName", ((TextView) rootView.findViewById(R.id.projectnameintrackerdetails))
					.getText().toString());
			data.put("taskType",
					((TextView) rootView.findViewById(R.id.tasktype)).getText().toString());
			data.put("priority",
					((TextView) rootView.findViewById(R.id.priority)).getText().toString());
			data.put("taskOwner",
					((TextView) rootView.findViewById(R.id.taskowner)).getText().toString());
			data
					.put("estimatedEfforts",
							((TextView) rootView.findViewById(R.id.taskestimatedefforts)).getText()
									.toString());
			data.put("startDate", ((TextView) rootView.findViewById(R.id.startdate)).getText()
					.toString());
			data.put("deadline", ((TextView) rootView.findViewById(R.id.deadline)).getText()
					.toString());

			data.put("allocStatus", ((TextView) rootView.findViewById(R.id.allocstatusintrackerdet)).getText().toString());
			data.put("status", ((TextView) rootView.findViewById(R.id.status)).getText()
					.toString());

			// The id filter is concatenated while the status updates below match on task detail
			// text, so those touch every task sharing that text.
			db.update("tasklist", data, "_id=" + taskID, null);
			// Query the allocation status.
			// If allocation is incomplete, then update
			// the status and currStatus to Incomplete both in tasklist and
			// projectlist
			if (getAllocationStatus() < 100) {
				ContentValues newdepdata = new ContentValues();
				newdepdata.put("status", "Incomplete");
				db.update(
						"tasklist",
						newdepdata,
						"taskDetail=?",
						new String[] { ((TextView) rootView.findViewById(R.id.taskdetail)).getText()
										.toString() });
				ContentValues newprojdata = new ContentValues();
				newprojdata.put("currStatus", "Incomplete");
				db.update(
						"projectlist",
						newprojdata,
						"projectName=?",
						new String[] { ((TextView) rootView
										.findViewById(R.id.projectnameintrackerdetails)).getText()
										.toString() });

			}
		} catch (Exception e) {
		}
	}
	/**
	 * Chains the task's assignments into one working-day timeline. Throws NumberFormatException if
	 * the effort text is not a number.
	 */
	public Date getTaskDeadline(Date tskStartDate) {
		Date assignedStartDate = new Date();
		Double hoursOriginallyEstimated = new Double((estimatedEffortsText.getText()
				.toString()));
		Double daysAssigned = new Double(0.0);

		// Terminology convention:
		// tskStartDate - is the start date as indicated by the task
		// workContinueDate - start date gets changed based up on the date that
		// the task can start
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
		Calendar cal = Calendar.getInstance();
		Date taskStartDate = tskStartDate;
		SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();

		Double estimatedDays = new Double(0.0);
		Double hoursAssigned = new Double(0.0);
		Date workContinueDate = taskStartDate;
		try {
			// The chain starts from the fallback date, so only assignments on or after it can
			// advance it.
			workContinueDate = dateFormat.parse("0/0/00");
		} catch (Exception e) {
		}

		if (getAllocationStatus() < 100) {
			try {
				workContinueDate = dateFormat.parse("0/0/00");
			} catch (Exception e) {
			}
		} else {
			// Step 1 - Retrieve the number of days assigned corresponding
			// to each employee in respect of current task
			Cursor cursorAll = db
					.rawQuery(
							"SELECT taskName, employeeName, numDaysAssigned, startDate FROM assignmentlist WHERE taskName = ?",
							new String[] { ""
									+ ((TextView) rootView
											.findViewById(R.id.taskdetail)).getText()
											.toString() });
			cursorAll.moveToFirst();
			// With no assignment rows, the fallback date is returned.
			if (cursorAll.getCount() <= 0) {
				try {
					workContinueDate = dateFormat.parse("0/0/00");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				// Store the name of the task resources holding this task
				String[] allNameList = new String[cursorAll.getCount()];

				for (int m = 0; m < cursorAll.getCount(); m++) {
					cursorAll.moveToPosition(m);
					allNameList[m] = cursorAll.getString(cursorAll
							.getColumnIndex("employeeName"));
					// fetch the start date from the records
					try {
						assignedStartDate = dateFormat.parse(cursorAll.getString(cursorAll.getColumnIndex("startDate")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Multiplying by 8 and dividing by 8 returns numDaysAssigned; intValue
					// truncates, so 2.5 days counts as 2.
					if (dateFormat.format(assignedStartDate).equals(
							dateFormat.format(workContinueDate))) {
						// same day
						hoursAssigned = cursorAll.getDouble(cursorAll.getColumnIndex("numDaysAssigned")) * 8;
						daysAssigned = hoursAssigned / 8;
						// Minus one because the start day itself counts; 3 assigned days from
						// Monday end on Wednesday.
						workContinueDate = addUpDate(workContinueDate, daysAssigned
								.intValue() - 1);
					} else {
						// the start dates do not match.
						if (assignedStartDate.after(workContinueDate)) {
							
							workContinueDate = assignedStartDate;
							hoursAssigned = cursorAll.getDouble(cursorAll
									.getColumnIndex("numDaysAssigned")) * 8;
							daysAssigned = hoursAssigned / 8;
							workContinueDate = addUpDate(
									workContinueDate, daysAssigned.intValue()-1);
						}
					}
				}
				
				// Condition - Start Date matches the workContinueDate
				if (dateFormat.format(tskStartDate).equals(
						dateFormat.format(workContinueDate))) {
					estimatedDays = hoursOriginallyEstimated / 8;
					workContinueDate = addUpDate(workContinueDate, estimatedDays
							.intValue() - 1);
				}
			}
		}
		return workContinueDate;

	}
	public String queryTasksOwnerString(){
		String ownerName="";
		// Query the distinct employee names and return it
		SQLiteDatabase db = new DatabaseHelper(getActivity())
		.getWritableDatabase();

		Cursor cursorUnique = db
				.rawQuery(
						"SELECT DISTINCT employeeName FROM assignmentlist WHERE taskName = ?",
						new String[] { ""
								+ ((TextView) rootView.findViewById(R.id.taskdetail)).getText()
										.toString() });

		if (cursorUnique.getCount() > 0) {
			cursorUnique.moveToFirst();
			String[] uniqueNameList = new String[cursorUnique.getCount()];
			for (int i = 0; i < cursorUnique.getCount(); i++) {
				cursorUnique.moveToPosition(i);
				uniqueNameList[i] = cursorUnique.getString(cursorUnique
						.getColumnIndex("employeeName"));
				// Every name, including the last, is followed by a line separator; with no
				// assignments the result is empty.
				ownerName = ownerName+uniqueNameList[i]+System.getProperty("line.separator");
			}

		}
		return ownerName;
	}
	public int getAllocationStatus() {
		int allocationStatus = 0;
		SQLiteDatabase db = new DatabaseHelper(getActivity())
				.getWritableDatabase();

		Cursor cursorAllocStatus = db.rawQuery(
				"SELECT allocStatus from tasklist WHERE taskDetail = ?",
				new String[] { ""
						+ ((TextView) rootView.findViewById(R.id.taskdetail))
								.getText().toString() });

		// Requires at least one tasklist row whose taskDetail matches the displayed text; if
		// several match, the first is used. With no row, getInt throws.
		cursorAllocStatus.moveToFirst();
		allocationStatus = cursorAllocStatus.getInt(cursorAllocStatus
				.getColumnIndex("allocStatus"));
		return allocationStatus;
	}
}
