/*
 * Loads one employee row into an edit form and writes the edited row back to the employee table.
 * onCreateView reads the row whose _id comes from the host intent's RES_ID extra, fills the text
 * fields, attaches a TextWatcher to each one that keeps a per-field validity flag and the combined
 * updateFlag, and fills the title spinner from roleconfig with "None" first. The done button
 * checks the first name, the spinner and updateFlag, then calls updateResource. updateResource
 * rebuilds the row, adding project and task lists and an overlap report that are computed from
 * assignmentlist rows whose employeeName equals the first name field. A saved update and a missing
 * employee row both return to MainActivity with FRAGMENT_ID 3.
 */
package com.cybelix.venkatesanr.banyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the title spinner's selection listener, but both callbacks are empty. The
 * chosen title is read straight from the spinner when the form is saved.
 */
public class UpdateResourceFragment extends Fragment implements AdapterView.OnItemSelectedListener{

    /**
     * The form views are looked up only in the branch of onCreateView where the employee row
     * exists, so they stay null when that row is missing.
     */
    public TextView taskNameText;
    public EditText firstNameText;
    public EditText lastNameText;
    public Spinner titleRoleSpinner;          //Title/Role Spinner
    
    public EditText clientidText;
    public EditText cityText;
    public EditText empidText;
    
    public EditText officePhoneText;
    public EditText cellPhoneText;
    public EditText emailText;
    public EditText clientmanagerText;
	/**
	 * Primary key of the employee being edited. It is read from the RES_ID intent extra (0 when
	 * the extra is absent) and used in both the SELECT in onCreateView and the UPDATE in
	 * updateResource.
	 */
	public int resID;
	/**
	 * Inflated layout. updateResource and getOverlappingTasks look their fields up through it
	 * again with findViewById, which returns the same widgets held in the fields above.
	 */
	public View rootView;
    /**
     * Only getAllTaskLabels uses this cursor, and it closes it before returning.
     */
    public Cursor cursor;
    /**
     * Reassigned by onCreateView, getAllTaskLabels, getAllTitleRoleLabels and updateResource, so
     * it refers only to the handle opened most recently. The other query methods use local
     * handles.
     */
    public SQLiteDatabase db;
    /**
     * Passed to MainActivity.onSectionAttached in onAttach.
     */
    public int sectionNumber = 21;
    private int estimatedEffortsInHours;
    // Button for Update screen to indicate completion
    private ImageButton updateDoneButton;
    private int spinnerPosition;
    private int spinnerTitleRolePosition;
    private int spinnerProjectNamePosition;
    private CharSequence mTitle  = "Update Resource";
    private int allocStatusUpdated=0;
    public TextView allocStatusText;
    public TextView projectNameText;
    /**
     * Starts true so an untouched form can be saved. Each TextWatcher below sets its own field's
     * flag and recomputes this one as all of them together.
     */
    public boolean updateFlag=true ;
    /**
     * Each flag is written only by its own field's afterTextChanged. They start true because
     * setText in onCreateView runs before the watchers are attached, so prefilled values are never
     * checked until the user edits them.
     */
    public boolean firstNameFlag=true ;
    public boolean lastNameFlag=true ;
    public boolean clientidFlag=true ;
    public boolean cityFlag=true ;
    public boolean empidFlag=true ;
    public boolean officePhoneFlag=true ;
    public boolean cellPhoneFlag=true ;
    public boolean emailFlag=true ;
    public boolean clientmanagerFlag=true ;

    /**
     * Get the list of tasks assigned to the given employee from DB and returns the data in a List
     * @return List<String> task names of the employee
     */
    public List<String> getAllTaskLabels(String empName){
        // Matches employeeName exactly against the given string and returns an empty list when no
        // rows match. It replaces the db and cursor fields and closes both before returning.
        List<String> labelsTask = new ArrayList<String>();
        String selectQueryTaskLabels = "SELECT  taskName FROM assignmentlist WHERE employeeName=?";
        db = new DatabaseHelper(this.getActivity()).getWritableDatabase();
        // The name is bound as a selection argument rather than concatenated into the SQL.
        // ""+empName turns a null name into the text "null".
        cursor = db.rawQuery(selectQueryTaskLabels, new String[] {""+empName});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                labelsTask.add(cursor.getString(cursor.getColumnIndex("taskName")));
            } while (cursor.moveToNext());
        }
        // closing connection
        cursor.close();
        db.close();
        return labelsTask;
    }

    /**
     * Get the list of Role/Titles from DB and returns the data in a List
     * @return List<String> "None" followed by all rows in column 1
     */
    public List<String> getAllTitleRoleLabels(){
        // The result always has at least one entry, the "None" placeholder at index 0, even when
        // roleconfig is empty.
        List<String> labelsTitleRole = new ArrayList<String>();
        final String TABLENAME = "roleconfig";
        // Select All Query
        String selectQueryTitleRoleLables = "SELECT  role FROM " + TABLENAME ;
        //Getting list of roles to populate the spinner
        db = new DatabaseHelper(this.getActivity()).getWritableDatabase();
        // There is no ORDER BY, so roles follow in whatever order SQLite returns them.
        Cursor cTitleRole  = db.rawQuery(selectQueryTitleRoleLables,null);
        // The done button refuses a title of "None", so the user must pick a real role. A role
        // literally named "None" in roleconfig would be refused the same way.
        labelsTitleRole.add(0,"None");
        // looping through all rows and adding to list
        if (cTitleRole.moveToFirst()) {
            do {
                labelsTitleRole.add(cTitleRole.getString(cTitleRole.getColumnIndex("role")));
            } while (cTitleRole.moveToNext());
        }
        // closing connection
        cTitleRole.close();
        db.close();
        return labelsTitleRole;
    }
    
    
    //Spinner handlers
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id) {
    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
    /**
     * Builds the form from one employee row. When that row is missing, the screen redirects to
     * MainActivity instead of filling the form, but rootView is still returned with only its bare
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        (((AdView)getActivity().findViewById(R.id.adView))).setVisibility(View.INVISIBLE);
        // When RES_ID is missing from the intent, this yields 0, and that value is queried like
        // any other id.
        resID  = getActivity().getIntent().getIntExtra("RES_ID",0);
        System.out.println("CONTOSO: resID at UpdateResourceActivity: "+resID);
        rootView = inflater.inflate(R.layout.fragment_updateresource, container, false);
		// The done button is found here but only gets a click listener in the branch where the row
		// exists.
		updateDoneButton = (ImageButton) rootView.findViewById(R.id.updatedonebutton);        
        db = new DatabaseHelper(this.getActivity()).getWritableDatabase();
        // Only the first row of this result is read. The title and project columns are read later,
        // after the form is filled.
        Cursor employeeCursor = db.rawQuery("SELECT "
        		+ "emp._id, emp.firstName, emp.lastName, emp.title, emp.city,emp.empId, emp.clientId, emp.officePhone, emp.cellPhone,"
        		+ " emp.email, emp.project, emp.clientManager, emp.allocStatus "
        		+ "FROM employee emp "
        		+ "WHERE emp._id = ?",
        		new String[] {""+resID});
        
        // Cursor roleCursor to retrieve from roleconfig table to get the list of configured titles
        Cursor roleCursor = db.rawQuery("SELECT role FROM roleconfig",null);
        roleCursor.moveToFirst();
        // moveToFirst returns false on an empty cursor. The getCount check below decides which
        // branch runs.
        employeeCursor.moveToFirst();
        // If the employee is removed by someone else send you back to the team screen
        if(employeeCursor.getCount() == 0)
        {
            // The employee row was deleted elsewhere. This reopens MainActivity on fragment 3 and
            // finishes the host activity, so pressing back does not return to a form with nothing
            // to show.
            Intent intent = new Intent(this.getActivity(), MainActivity.class);
            intent.putExtra("FRAGMENT_ID", 3);
            startActivity(intent);
            this.getActivity().finish();
        }
        else
        {
            // Start retrieving records from 1st row for the selected employee
            employeeCursor.moveToFirst();
            // Get the first name specified by the user
            firstNameText = (EditText) rootView.findViewById(R.id.updateempfirstname);
            // Display first name specified by the user in the screen
            firstNameText.setText(employeeCursor.getString(employeeCursor.getColumnIndex("firstName")));
            //Text validation
            firstNameText.addTextChangedListener(new TextWatcher(){
				// Only afterTextChanged does any work in these watchers. The other two callbacks
				// are required by the TextWatcher interface and are left empty.
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// RulesEngine.isTextWithinRange sets this field's flag. The next line
					// recomputes updateFlag from all nine flags, so one invalid field blocks
					// saving until it is corrected.
					firstNameFlag = RulesEngine.isTextWithinRange(firstNameText);
					updateFlag = firstNameFlag && lastNameFlag && clientidFlag && cityFlag && empidFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientmanagerFlag;
				}
			});

            // Get the last name specified by the user
            lastNameText = (EditText) rootView.findViewById(R.id.updateemplastname);
            // Display last name specified by the user in the screen
            lastNameText.setText(employeeCursor.getString(employeeCursor.getColumnIndex("lastName")));
            //Text validation
            lastNameText.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					lastNameFlag = RulesEngine.isTextWithinRange(lastNameText);
					updateFlag = firstNameFlag && lastNameFlag && clientidFlag && cityFlag && empidFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientmanagerFlag;
				}
			});

            // Client id, city, employee id and client manager use the same isTextWithinRange check
            // as the two name fields. Only the flag each one writes differs.
            clientidText = (EditText) rootView.findViewById(R.id.updateempclientid);
            clientidText.setText(employeeCursor.getString(employeeCursor.getColumnIndex("clientId")));
            //Text validation
            clientidText.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					clientidFlag = RulesEngine.isTextWithinRange(clientidText);
					updateFlag = firstNameFlag && lastNameFlag && clientidFlag && cityFlag && empidFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientmanagerFlag;
				}
			});
            cityText = (EditText) rootView.findViewById(R.id.updateempcity);
            cityText.setText(employeeCursor.getString(employeeCursor.getColumnIndex("city")));
            //Text validation
            cityText.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					cityFlag = RulesEngine.isTextWithinRange(cityText);
					updateFlag = firstNameFlag && lastNameFlag && clientidFlag && cityFlag && empidFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientmanagerFlag;
				}
			});
            empidText = (EditText) rootView.findViewById(R.id.updateempempid);
            empidText.setText(employeeCursor.getString(employeeCursor.getColumnIndex("empId")));
            //Text validation
            empidText.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					empidFlag = RulesEngine.isTextWithinRange(empidText);
					updateFlag = firstNameFlag && lastNameFlag && clientidFlag && cityFlag && empidFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientmanagerFlag;
				}
			});
          
            officePhoneText = (EditText) rootView.findViewById(R.id.updateempofficephone);
            officePhoneText.setText(employeeCursor.getString(employeeCursor.getColumnIndex("officePhone")));
            //Text validation
            officePhoneText.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Office phone is validated with isPhoneNumber and false as the second
					// argument, and cell phone below uses true. What that argument changes is
					// decided inside RulesEngine.
					officePhoneFlag = RulesEngine.isPhoneNumber(officePhoneText, false);
					updateFlag = firstNameFlag && lastNameFlag && clientidFlag && cityFlag && empidFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientmanagerFlag;
				}
			});
          
            cellPhoneText = (EditText) rootView.findViewById(R.id.updateempcellphone);
            cellPhoneText.setText(employeeCursor.getString(employeeCursor.getColumnIndex("cellPhone")));
            //Text validation
            cellPhoneText.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					cellPhoneFlag = RulesEngine.isPhoneNumber(cellPhoneText, true);
					updateFlag = firstNameFlag && lastNameFlag && clientidFlag && cityFlag && empidFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientmanagerFlag;
				}
			});
          
            emailText = (EditText) rootView.findViewById(R.id.updateempemail);
            emailText.setText(employeeCursor.getString(employeeCursor.getColumnIndex("email")));
            //Validation
            emailText.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Email is validated with isEmailAddress instead of the range check, and its
					// flag feeds the same combined updateFlag.
					emailFlag = RulesEngine.isEmailAddress(emailText, false);
					updateFlag = firstNameFlag && lastNameFlag && clientidFlag && cityFlag && empidFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientmanagerFlag;
				}
			});
            
            clientmanagerText = (EditText) rootView.findViewById(R.id.updateempclientmanager);
            clientmanagerText.setText(employeeCursor.getString(employeeCursor.getColumnIndex("clientManager")));
            //Text validation
            clientmanagerText.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					clientmanagerFlag = RulesEngine.isTextWithinRange(clientmanagerText);
					updateFlag = firstNameFlag && lastNameFlag && clientidFlag && cityFlag && empidFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientmanagerFlag;
				}
			});
            
            // The task and project summaries come from assignmentlist rows whose employeeName
            // equals the first name. They are not taken from columns of the employee row.
            taskNameText = (TextView) rootView.findViewById(R.id.updateemptask);
            // Retrieve the list of assigned tasks 
            // associated with the employee from the Assignment table and append to the text field
            taskNameText.setText(formAssignedTasksString(firstNameText.getText().toString()));
            // The stored title is kept so the spinner can be positioned on it once the adapter
            // exists.
            String storedTitleRole = employeeCursor.getString(employeeCursor.getColumnIndex("title"));
            employeeCursor.getString(employeeCursor.getColumnIndex("project"));
            employeeCursor.close();
            roleCursor.close();
            // This handle must be closed before getAllTitleRoleLabels, which assigns a new handle
            // to the same db field.
            db.close();
          //Get the list of Title/Role info and populate the in-screen spinner
            List<String> labelsTitleRole = getAllTitleRoleLabels();
            titleRoleSpinner = (Spinner) rootView.findViewById(R.id.updateemptitle);
            // Selection events go to this fragment's empty onItemSelected, so nothing happens when
            // the user picks a title. The value is read at save time.
            titleRoleSpinner.setOnItemSelectedListener(this);
            projectNameText = (TextView) rootView.findViewById(R.id.updateempproject);
            // Looked up by the first name as loaded, so the project list matches what
            // updateResource will store if the name is not edited.
            projectNameText.setText(formAssignedProjectsString(firstNameText.getText().toString()));
            
            ArrayAdapter<String> dataTitleRoleAdapter = new ArrayAdapter<String>(
            		this.getActivity(), android.R.layout.simple_spinner_item, labelsTitleRole);
            dataTitleRoleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            titleRoleSpinner.setAdapter(dataTitleRoleAdapter);
            // ArrayAdapter.getPosition returns the index of the first entry equal to the stored
            // title, or -1 when roleconfig no longer contains that title.
            spinnerTitleRolePosition = dataTitleRoleAdapter.getPosition(storedTitleRole);
            //Set spinner default value
            titleRoleSpinner.setSelection(spinnerTitleRolePosition);            
            updateDoneButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
			        // These lookups return the same widgets as firstNameText and titleRoleSpinner,
			        // because findViewById on rootView finds them by the same ids.
			        EditText updateEmpFirstName = (EditText) rootView.findViewById(R.id.updateempfirstname);
			        Spinner updateEmpTitleRole = (Spinner) rootView.findViewById(R.id.updateemptitle);
			        // matches is a regular-expression test. "" matches only an empty first name
			        // and "None" matches only the exact placeholder, so a first name made only of
			        // spaces is not caught by this check.
			        String consolidatedEditFieldsString = "";
					//Compute overall flag
					if(updateEmpFirstName.getText().toString().matches("") || updateEmpTitleRole.getSelectedItem().toString().matches("None") || updateFlag == false)
					{
						//				Dialog Box asking for valid data in the required fields
						AlertDialog.Builder alertDialog=new AlertDialog.Builder(v.getContext());
						alertDialog.setTitle("Update Alert");
						consolidatedEditFieldsString = "Please fill all the required fields with valid data";
						alertDialog.setMessage(consolidatedEditFieldsString);
						alertDialog.show();
					}
					else
					{
						// All three checks passed. updateResource writes the row and leaves the
						// screen on success.
						updateResource();
					}
				}});
        // Set the spinner position again		
		titleRoleSpinner.setSelection(spinnerTitleRolePosition);
        }
		// Returned in both branches. In the missing-row branch, the host activity is already
		// finishing.
		return rootView;
	}
	
	/*************************************************************************************************************************
	 * Name of the method	: onAttach
	 * Parameter			: activity
	 * Return type 			: void
	 * Purpose				: called when the fragment is first attached to its activity.
	 *************************************************************************************************************************
	 **/      
	@Override
	public void onAttach(Activity activity) {
		// The cast below requires the host to be MainActivity. Any other host activity throws
		// ClassCastException here.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(
				sectionNumber);
	}
     
    
    /**
     * Copies every form value into one ContentValues and updates the employee row whose _id equals
     * resID. The project list, task list and allocStatus are recomputed from assignmentlist at
     * save time, keyed by the first name as currently typed. Renaming the employee therefore
     * changes which assignment rows are counted.
     */
    public void updateResource() 
    {
        // Update the row in the employee table
        db = new DatabaseHelper(this.getActivity()).getWritableDatabase();
        try
        {
        	ContentValues data = new ContentValues();
        	data.put("firstName", ((EditText)rootView.findViewById(R.id.updateempfirstname)).getText().toString());
        	data.put("lastName", ((EditText)rootView.findViewById(R.id.updateemplastname)).getText().toString());
        	data.put("clientId", ((EditText)rootView.findViewById(R.id.updateempclientid)).getText().toString());
        	// getSelectedItem cannot be null here, because the click handler has already called
        	// toString on it while comparing with "None".
        	data.put( "title",((Spinner)rootView.findViewById(R.id.updateemptitle)).getSelectedItem().toString());
        	data.put( "city",((EditText)rootView.findViewById(R.id.updateempcity)).getText().toString());
        	data.put( "empId",((EditText)rootView.findViewById(R.id.updateempempid)).getText().toString());
        	data.put( "officePhone",((EditText)rootView.findViewById(R.id.updateempofficephone)).getText().toString());
        	data.put( "cellPhone",((EditText)rootView.findViewById(R.id.updateempcellphone)).getText().toString());
        	data.put( "email",((EditText)rootView.findViewById(R.id.updateempemail)).getText().toString());
        	// Produces the same newline-separated distinct project list that is shown in
        	// projectNameText, or "None" when there are no assignments.
        	data.put( "project",formAssignedProjectsString(firstNameText.getText().toString()));
        	data.put( "clientManager", ((EditText)rootView.findViewById(R.id.updateempclientmanager)).getText().toString());
        	data.put( "taskList",formAssignedTasksString(firstNameText.getText().toString()));
        	// Stores "None" when the employee has no assignments, an empty string when there are
        	// assignments but none clash, and otherwise one "A&B" line per clashing pair.
        	data.put( "allocStatus",getOverlappingTasks());
        	// resID is an int, so the concatenated where clause is a plain numeric match. If the
        	// row was deleted meanwhile, zero rows are updated without an exception, and the code
        	// below still leaves the screen.
        	db.update("employee", data,"_id="+resID,null);
        }
        catch ( Exception e)
        {
        	// Any failure while building or writing the row is printed and shown, and the user
        	// stays on this screen.
        	System.out.println("Exception thrown: "+e.getMessage());
        	AlertDialog.Builder alertDialog=new AlertDialog.Builder(this.getActivity());
        	alertDialog.setTitle("Update Alert");
        	alertDialog.setMessage("The resource could not be saved");
        	alertDialog.show();
        	return;
        }
        // Forward the user back to Master/Details screen for employees
        Intent intent = new Intent(this.getActivity(), MainActivity.class);
        // Fragment id 3 is the same destination used when the employee row is missing in
        // onCreateView.
        intent.putExtra("FRAGMENT_ID", 3);
        startActivity(intent);
        this.getActivity().finish();
    }

    /**
     * Compares every pair of the employee's assignments, row i from c against row k from c1, and
     * appends "taskI&taskK" plus a line separator for each clashing pair. Two cursors over the
     * same query let the inner loop move independently of the outer loop. A pair clashes when the
     * names differ and a start or end day of one equals a start or end day of the other, or when
     * one task's start or end falls strictly inside the other's span. Two rows with different _id
     * but the same task name also clash.
     */
    public String getOverlappingTasks()
    {
    	Date checkToAssignTaskStartDate=new Date();
    	Date checkToAssignTaskEndDate=new Date();
    	Date newAssignTaskStartDate=new Date();
    	Date newAssignTaskEndDate=new Date();
        // The day-equality tests compare MM/dd/yy strings, so the time of day is ignored. The
        // strict after/before tests compare full Date values.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
        //Last recorded pair, used to skip the mirrored duplicate of an overlap
        int iValueRecorded = 11111;
        // Both values start higher than any small row index, so no pair is skipped before the
        // first match. Only the latest pair is held. With two rows, (0,1) is recorded and then
        // (1,0) is skipped. With three rows on one start day, (0,1) and then (0,2) are recorded,
        // so at (1,0) the held pair is (0,2) and (1,0) is recorded again.
        int kValueRecorded = 99999;
    	String overlappingTasks="";
    	// Retrieve existing assigned tasks from assignmentlist (already assigned tasks)
    	SQLiteDatabase db = new DatabaseHelper(this.getActivity()).getWritableDatabase();
        // Assignments are matched on employeeName equal to the first name field's current text.
        Cursor c  = db.rawQuery("SELECT _id, taskName, startDate, numDaysAssigned FROM assignmentlist WHERE employeeName = ?",new String[] {""+((EditText)rootView.findViewById(R.id.updateempfirstname)).getText().toString()});
        Cursor c1  = db.rawQuery("SELECT _id, taskName, startDate, numDaysAssigned FROM assignmentlist WHERE employeeName = ?",new String[] {""+((EditText)rootView.findViewById(R.id.updateempfirstname)).getText().toString()});
        c.moveToFirst();
        c1.moveToFirst();
        //Iterate through task records
        if(c.getCount()>0)
    	{
    		// A count of 0 leads to "None" below. Any assignment at all means the result starts
    		// empty and stays empty when no pair clashes.
    		for(int i = 0; i < c.getCount(); i++)
    		{
    			c.moveToPosition(i);

    			try {
    				// If a start date fails to parse, the exception is only printed, and this
    				// keeps the previous row's value, or the time of the call for the first row.
    				newAssignTaskStartDate = dateFormat.parse(c.getString(c.getColumnIndex("startDate")));
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			// Add the startDate with the number of days
    			newAssignTaskEndDate = addUpDate(newAssignTaskStartDate,c.getInt(c.getColumnIndex("numDaysAssigned")));
    			//Iterate through all task records to find overlaps
    			for(int k=0;k<c1.getCount(); k++)
    			{
    				c1.moveToPosition(k);
    				try {
    					checkToAssignTaskStartDate = dateFormat.parse(c1.getString(c1.getColumnIndex("startDate")));
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				// Each end date is the start plus numDaysAssigned working days from addUpDate,
    				// so an end that would fall on a weekend is pushed to Monday.
    				checkToAssignTaskEndDate = addUpDate(checkToAssignTaskStartDate,c1.getInt(c1.getColumnIndex("numDaysAssigned")));
    				// The branches are tried in order and at most one of them appends, so a pair
    				// that passes several tests is listed once per (i,k). Every branch except the
    				// last requires different task names, which is why a row paired with itself
    				// never matches here.
    				if( (dateFormat.format(newAssignTaskStartDate).equals(dateFormat.format(checkToAssignTaskStartDate)))
    						&& !(((c.getString(c.getColumnIndex("taskName")).equals(c1.getString(c1.getColumnIndex("taskName")))))) 
    						&& !((i==kValueRecorded) && (k==iValueRecorded)))
    				{
    					String taskName1 = c.getString(c.getColumnIndex("taskName"));
    					String taskName2 = c1.getString(c1.getColumnIndex("taskName"));
    					overlappingTasks = overlappingTasks + taskName1 +"&"+taskName2+ System.getProperty("line.separator");
    					iValueRecorded = i;
    					kValueRecorded = k;
    				}
    				else if ((dateFormat.format(newAssignTaskStartDate).equals(dateFormat.format(checkToAssignTaskEndDate)))
    						&& !(((c.getString(c.getColumnIndex("taskName")).equals(c1.getString(c1.getColumnIndex("taskName")))))) 
    						&& !((i==kValueRecorded) && (k==iValueRecorded)))
    				{
    					String taskName1 = c.getString(c.getColumnIndex("taskName"));
    					String taskName2 = c1.getString(c1.getColumnIndex("taskName"));
    					overlappingTasks = overlappingTasks + taskName1 +"&"+taskName2+ System.getProperty("line.separator");
    					iValueRecorded = i;
    					kValueRecorded = k;
    				}
    				else if ((dateFormat.format(newAssignTaskEndDate).equals(dateFormat.format(checkToAssignTaskStartDate)))
    						&& !(((c.getString(c.getColumnIndex("taskName")).equals(c1.getString(c1.getColumnIndex("taskName")))))) 
    						&& !((i==kValueRecorded) && (k==iValueRecorded)))
    				{
    					String taskName1 = c.getString(c.getColumnIndex("taskName"));
    					String taskName2 = c1.getString(c1.getColumnIndex("taskName"));
    					overlappingTasks = overlappingTasks + taskName1 +"&"+taskName2+ System.getProperty("line.separator");
    					iValueRecorded = i;
    					kValueRecorded = k;
    				}
    				else if ((dateFormat.format(newAssignTaskEndDate).equals(dateFormat.format(checkToAssignTaskEndDate)))
    						&& !(((c.getString(c.getColumnIndex("taskName")).equals(c1.getString(c1.getColumnIndex("taskName")))))) 
    						&& !((i==kValueRecorded) && (k==iValueRecorded)))
    				{
    					String taskName1 = c.getString(c.getColumnIndex("taskName"));
    					String taskName2 = c1.getString(c1.getColumnIndex("taskName"));
    					overlappingTasks = overlappingTasks + taskName1 +"&"+taskName2+ System.getProperty("line.separator");
    					iValueRecorded = i;
    					kValueRecorded = k;
    				}
    				else if ((newAssignTaskStartDate.after(checkToAssignTaskStartDate) && newAssignTaskStartDate.before(checkToAssignTaskEndDate))
    						&& !(((c.getString(c.getColumnIndex("taskName")).equals(c1.getString(c1.getColumnIndex("taskName")))))) 
    						&& !((i==kValueRecorded) && (k==iValueRecorded)))
    				{
    					String taskName1 = c.getString(c.getColumnIndex("taskName"));
    					String taskName2 = c1.getString(c1.getColumnIndex("taskName"));
    					overlappingTasks = overlappingTasks + taskName1 +"&"+taskName2+ System.getProperty("line.separator");
    					iValueRecorded = i;
    					kValueRecorded = k;
    				}
    				else if ((newAssignTaskEndDate.after(checkToAssignTaskStartDate) && newAssignTaskEndDate.before(checkToAssignTaskEndDate))
    						&& !(((c.getString(c.getColumnIndex("taskName")).equals(c1.getString(c1.getColumnIndex("taskName")))))) 
    						&& !((i==kValueRecorded) && (k==iValueRecorded)))
    				{
    					String taskName1 = c.getString(c.getColumnIndex("taskName"));
    					String taskName2 = c1.getString(c1.getColumnIndex("taskName"));
    					overlappingTasks = overlappingTasks + taskName1 +"&"+taskName2+ System.getProperty("line.separator");
    					iValueRecorded = i;
    					kValueRecorded = k;
    				}
    				else if ((c.getString(c.getColumnIndex("taskName")).equals(c1.getString(c1.getColumnIndex("taskName")))) 
    						&& ((i!=kValueRecorded) || (k!=iValueRecorded))
    						&& (c.getInt(c.getColumnIndex("_id")) != c1.getInt(c1.getColumnIndex("_id"))))
    				{
    					String taskName1 = c.getString(c.getColumnIndex("taskName"));
    					String taskName2 = c1.getString(c1.getColumnIndex("taskName"));
    					overlappingTasks = overlappingTasks + taskName1 +"&"+taskName2+ System.getProperty("line.separator");
    					iValueRecorded = i;
    					kValueRecorded = k;
    				}
    			}
    		}
    	}
    	else
    	{
    		// "None" is returned only when the employee has no assignment rows at all.
    		overlappingTasks = "None";
    	}
    	c.close();
    	c1.close();
    	db.close();
    	return overlappingTasks;
    }   	
    
    /**
     * Lists each distinct projectName of the employee's assignments, each followed by the platform
     * line separator, so a non-empty result ends with a separator. For example, projects P and Q
     * give P, separator, Q, separator. It returns "None" when there are no rows.
     */
    public String formAssignedProjectsString(String  employeeName)
    {
        SQLiteDatabase db = new DatabaseHelper(this.getActivity()).getWritableDatabase();
        Cursor cNewUnique  = db.rawQuery("SELECT DISTINCT projectName FROM assignmentlist WHERE employeeName = ?",new String[] {""+employeeName});
        cNewUnique.moveToFirst();
        String[] uniqueProjectNameList = new String[cNewUnique.getCount()];
        int j;
            // Start stringbuilding the overall assigned project list
            String projectNameList = "";
            if(cNewUnique.getCount() > 0)
            {
                for(j = 0; j < cNewUnique.getCount(); j++)
                {
                    cNewUnique.moveToPosition(j);
                    uniqueProjectNameList[j] = cNewUnique.getString(cNewUnique.getColumnIndex("projectName"));
                    projectNameList = projectNameList + uniqueProjectNameList[j] + System.getProperty("line.separator");
                }
            }
            else
                projectNameList = "None";
        cNewUnique.close();
        db.close();
        return projectNameList;
    }
    /**
     * Works the same way as formAssignedProjectsString but over distinct taskName values. The
     * result is shown in the task field and stored in the taskList column.
     */
    public String formAssignedTasksString(String  employeeName)
    {
        SQLiteDatabase db = new DatabaseHelper(this.getActivity()).getWritableDatabase();
        Cursor cNewUnique  = db.rawQuery("SELECT DISTINCT taskName FROM assignmentlist WHERE employeeName = ?",new String[] {""+employeeName});
        cNewUnique.moveToFirst();
        String[] uniqueTaskNameList = new String[cNewUnique.getCount()];
        int j;
            // Start stringbuilding the overall assignment task list
            String taskNameList = "";
            if(cNewUnique.getCount() > 0)
            {
                for(j = 0; j < cNewUnique.getCount(); j++)
                {
                    cNewUnique.moveToPosition(j);
                    uniqueTaskNameList[j] = cNewUnique.getString(cNewUnique.getColumnIndex("taskName"));
                    taskNameList = taskNameList + uniqueTaskNameList[j] + System.getProperty("line.separator");
                }
            }
            else
                taskNameList = "None";
        cNewUnique.close();
        db.close();
        return taskNameList;
    }
    //Date editing routine: adds working days, skipping weekends
	public Date addUpDate(Date today, int numDaysToAdd)
	{
		// Moves the start off a weekend first: Saturday becomes Monday through the two checks, and
		// Sunday becomes Monday through one. Each of the numDaysToAdd steps then adds a day and
		// skips up to two weekend days, so Friday plus 1 gives Monday and Thursday plus 2 gives
		// Monday. Zero or a negative count returns the start, shifted only off a weekend.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
		dateFormat.format(today);
	    // The Calendar uses the default time zone and keeps the time of day from the given date.
	    calendar.setTime(today);
		if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
		{
			//skip weekend day
	 	    calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// This second check catches a Saturday start, which the first check moved only as far as
		// Sunday.
		if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
		{
			//skip weekend day
	 	    calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	    // Monday plus 5 steps through Tuesday to Friday and then lands on Saturday, which is
	    // pushed to the next Monday.
	    for(int i = 0 ; i<numDaysToAdd; i++)
	    {
	 	    calendar.add(Calendar.DAY_OF_MONTH, 1);
			if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			{
				//skip weekend day
		 	    calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			// Repeated for the same reason as the second check above: a step that lands on
			// Saturday is moved only to Sunday by the first check.
			if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			{
				//skip weekend day
		 	    calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
	    }
		// The returned Date keeps the original time of day, which the string comparisons in
		// getOverlappingTasks ignore.
		return calendar.getTime();
	}
	
}
