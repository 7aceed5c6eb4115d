/*
 * Shows one project's row from projectlist, chosen by the PROJECT_ID intent extra, and lets the
 * user edit its revenue estimate, set its baseline flag or delete the project. onCreateView fills
 * the views from that row and from helper queries on tasklist, projectlist and planrevision. Those
 * helpers key on the displayed project name, so the name view must be set before calculateEfforts,
 * calculateCost, calculateRevenue, calculateStartDate, calculateEndDate and formRevisionsString
 * run. Edits to the revenue field are checked by RulesEngine into updateFlag, which the update
 * button reads before it writes. After a write or a confirmed delete, MainActivity is restarted on
 * fragment 6 and the current activity is finished.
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

public class ProjectDetailsFragment extends Fragment implements AdapterView.OnItemSelectedListener{
	
	/**
	 * The inflated layout; the helper methods find the project name view through it, so
	 * onCreateView must inflate it before calling them.
	 */
	public View rootView;
	/**
	 * Comes from the intent and is 0 when the extra is absent; the row query and deleteProject's
	 * DELETE both use it.
	 */
	public int projectID;
	public TextView projectNameText, projectTypeText, statusText, startDateText, endDateText, accountCountryText, currencyText, effortsText, revisionsText;
	public TextView resourceCostText;
	public EditText revenueText;
	public Spinner baselineSpinner;
	private ImageButton deleteButton, updateBaselineButton;
	public SQLiteDatabase db;
	/**
	 * Passed to MainActivity.onSectionAttached in onAttach.
	 */
	public int sectionNumber = 60;
	private CharSequence mTitle = "Project Details";
	/**
	 * Starts true, so the update button writes if the revenue field is never edited; each edit
	 * replaces it with the RulesEngine result for the current text.
	 */
	public boolean updateFlag = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The ad view belongs to the host activity's layout, not this fragment's view, so it is
		// looked up on the activity and hidden while this screen shows.
		AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
		mAdView.setVisibility(View.INVISIBLE);
		
		//Load the XML view for the project details
		rootView = inflater.inflate(R.layout.fragment_projectdetails, container, false);
		
		//Read the selected project id from the intent
		Intent intent = getActivity().getIntent();
		projectID = intent.getIntExtra("PROJECT_ID", 0);
		
		//Get the connection to the database
		DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
		db = dbHelper.getWritableDatabase();
		
		//Assign the cursor to the selected project
		Cursor cursor; 
		// The integer id is turned into a string because rawQuery only takes string selection
		// arguments.
		cursor = db.rawQuery("SELECT * FROM projectlist WHERE _id = ?",
    			new String[] {"" + projectID});
		
		//Date format for the start and end dates
		SimpleDateFormat dateFormat = new SimpleDateFormat ("MM/dd/yy");
		
		// The views are filled only when exactly one row matches; otherwise the text views stay
		// null and only the two buttons are wired.
		if (cursor.getCount() == 1){
			
		cursor.moveToFirst();
		projectNameText = (TextView) rootView.findViewById(R.id.projectnameinprojectdetails);
		// The name set here is the key for every later helper query, so this must run before them.
		projectNameText.setText(cursor.getString(cursor.getColumnIndex("projectName")));
		projectTypeText = (TextView) rootView.findViewById(R.id.projecttypeinprojectdetails);
		projectTypeText.setText(cursor.getString(cursor.getColumnIndex("projectType")));
		
		// Effort is the sum of estimatedEfforts over this project's tasks, shown as an integer
		// string.
		Integer calEffortsInteger = calculateEfforts();
		effortsText = (TextView) rootView.findViewById(R.id.curreffortsinprojectdetails);
		effortsText.setText(calEffortsInteger.toString());

		startDateText = (TextView) rootView.findViewById(R.id.currstartdateinprojectdetails);
		// Both dates are shown with the same MM/dd/yy pattern that the helper methods use to parse
		// the task columns.
		startDateText.setText(dateFormat.format(calculateStartDate()));
		endDateText = (TextView) rootView.findViewById(R.id.currenddateinprojectdetails);
		endDateText.setText(dateFormat.format(calculateEndDate()));
		
		Integer calCostInteger = calculateCost();
		resourceCostText = (TextView) rootView.findViewById(R.id.currresourcecostinprojectdetails);
		resourceCostText.setText(calCostInteger.toString());
		
		Integer calRevenueInteger = calculateRevenue();
		// matches compares the whole text as a regex, and this literal has no special characters,
		// so only an exact "Hourly Charged" takes this branch.
		if(projectTypeText.getText().toString().matches("Hourly Charged")){
			
		revenueText = (EditText) rootView.findViewById(R.id.currrevenueinprojectdetails);
		revenueText.setText(calRevenueInteger.toString());
		revenueText.addTextChangedListener(new TextWatcher() {


				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Hourly projects only get the revenue range check; each edit overwrites
					// updateFlag with its result.
					updateFlag = RulesEngine.isRevenueWithinRange(revenueText);
					
				}
			}
		);				
					}
		
		
			else {
		
				revenueText = (EditText) rootView.findViewById(R.id.currrevenueinprojectdetails);
				// Other project types show the stored column text as it is, instead of the integer
				// from calculateRevenue.
				revenueText.setText(cursor.getString(cursor.getColumnIndex("currRevenueEstimate")));
				
				revenueText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						
						// The revenue range check runs only when the text check passes, so
						// updateFlag ends true only when both rules accept the text.
						updateFlag = RulesEngine.isTextWithinRange(revenueText);		
						if(updateFlag)
						{
						updateFlag = RulesEngine.isRevenueWithinRange(revenueText);
						}
										
					}
				}				
				);	
				} 	

		
		
		
		statusText = (TextView) rootView.findViewById(R.id.currstatusinprojectdetails);
		statusText.setText(cursor.getString(cursor.getColumnIndex("currStatus")));
				
		accountCountryText = (TextView) rootView.findViewById(R.id.accountcountryinprojectdetails);
		accountCountryText.setText(cursor.getString(cursor.getColumnIndex("accountCountry")));
		
		accountCountryText = (TextView) rootView.findViewById(R.id.accountcountryinprojectdetails);
		accountCountryText.setText(cursor.getString(cursor.getColumnIndex("accountCountry")));
		
		currencyText = (TextView) rootView.findViewById(R.id.projectcurrencyinprojectdetails);
		currencyText.setText(cursor.getString(cursor.getColumnIndex("projectCurrency")));		
		
		//Populate baseline tags in spinner
		String storedBaseline = cursor.getString(cursor.getColumnIndex("baselined"));
		// Label order fixes the positions: "No" is 0 and "Yes" is 1.
		List<String> baselineLables = new ArrayList<String>();
	    baselineLables.add(0, "No");
		baselineLables.add(1, "Yes");
			
		// Spinner element
		baselineSpinner = (Spinner) rootView.findViewById(R.id.baselineinprojectdetails);

		// Spinner click listener
		baselineSpinner.setOnItemSelectedListener(this);
		
		// Creating adapter for spinner
	    ArrayAdapter<String> baselineDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				baselineLables);

		// Drop down layout style - list view with radio button
		baselineDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// getPosition returns -1 when the stored value matches neither label.
		int spinnerBaselinePosition = baselineDataAdapter.getPosition(storedBaseline);

		// attaching data adapter to spinner
		baselineSpinner.setAdapter(baselineDataAdapter);
			
		// The selection is set after setAdapter so that it applies to the attached adapter.
		baselineSpinner.setSelection(spinnerBaselinePosition);
		
		revisionsText = (TextView) rootView.findViewById(R.id.revisionsinprojectdetails);
		// formRevisionsString returns the number of planrevision rows for this project, as text.
		revisionsText.setText(formRevisionsString());
		
		}
		
		// Both buttons are wired even when the row was not found.
		deleteButton = (ImageButton) rootView.findViewById(R.id.deletebutton);
		deleteButton.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View view) {

				deleteProject();
			}		
		});
		
		updateBaselineButton = (ImageButton) rootView.findViewById(R.id.updatebaselinebutton);
		updateBaselineButton.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View view) {
				
				// When the last revenue edit failed validation, only the dialog is shown and
				// nothing is written.
				if(!updateFlag)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
					alertDialog.setTitle("Update Alert");
					alertDialog.setMessage("Please fill all the fields with valid data");
				    alertDialog.show();
				}
				else
				{
					// The revenue estimate is written only once updateFlag has passed.
					ContentValues revEstdata = new ContentValues();
					// The revenue is stored as the field's text, and rows are matched by project
					// name, not _id, so every row with this name gets the value.
					revEstdata.put("currRevenueEstimate", revenueText.getText().toString());
					db.update("projectlist", revEstdata, "projectName=?", new String[] {projectNameText.getText().toString()});

					ContentValues baselinedData = new ContentValues();
          // The revenue above is written whatever the spinner shows; "Yes" then stores the
          // baseline flag at once, and "No" asks for confirmation first.
          if((((Spinner) rootView.findViewById(R.id.baselineinprojectdetails)).getSelectedItem().toString()).matches("Yes"))
          {	
					
					baselinedData.put("baselined", ((Spinner) rootView.findViewById(R.id.baselineinprojectdetails)).getSelectedItem().toString());
					db.update("projectlist", baselinedData, "projectName=?", new String[] {projectNameText.getText().toString()});
					
					// This branch is only reached when the selection is "Yes", so each baseline
					// update stamps baselineDate with today's date in MM/dd/yy.
					if(((Spinner) rootView.findViewById(R.id.baselineinprojectdetails)).getSelectedItem().toString().matches("Yes")){
						
						Calendar c = Calendar.getInstance();
						SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
						String formattedDate = df.format(c.getTime());
						
						ContentValues bldata = new ContentValues();		
						
						bldata.put("baselineDate", formattedDate);
		
						db.update("projectlist", bldata, "projectName=?", new String[] {projectNameText.getText().toString()});
						
					}
					
					// Fragment 6 is the section number ProjectListFragment reports, so the user
					// returns to the project list.
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra("FRAGMENT_ID", 6);
					startActivity(intent);
					getActivity().finish();
          }
          else 
          {
        	  
        	// Cancel leaves baselined and the revisions as they were, but the revenue estimate was
        	// already written above.
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle("Remove Baseline Alert");
			alertDialog.setMessage("Are you sure you want to remove the baseline? This will remove all the revision history till now in the project.Not recommended!");
			alertDialog.setNegativeButton(android.R.string.cancel, null);
			alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

				   	// Here the selection is "No", and that label is what gets stored as baselined.
				   	deleteAllRevisions(((Spinner) rootView.findViewById(R.id.baselineinprojectdetails)).getSelectedItem().toString());

					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra("FRAGMENT_ID", 6);
					startActivity(intent);
					getActivity().finish();
				}

			});
						
			alertDialog.show();
          }

					
				}
				
			}		
		});

		return rootView;

	}
	
	/**
	 * Selection changes do nothing here; the update button reads the spinner when it is pressed.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Writes baselinedValue into baselined, then deletes every planrevision row for the shown project
	 * name. A failed delete is ignored after the flag has already been written.
	 */
	public void deleteAllRevisions(String baselinedValue){
		
		
		DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues baselinedData = new ContentValues();
		
		baselinedData.put("baselined", baselinedValue);
	
		db.update("projectlist", baselinedData, "projectName=?", new String[] {projectNameText.getText().toString()});
	
		
		try {
		
		// Revisions are matched by project name, the same key as the baselined update above.
		db.execSQL("DELETE FROM planrevision WHERE projectName = ?",
					new Object[] {projectNameText.getText().toString()});
		
		} catch (Exception e){}

	}
	/**
	 * The cast requires the host activity to be a MainActivity; it reports section 60 for the
	 * title.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		((MainActivity) activity).onSectionAttached(sectionNumber);
		   }
	
	public void deleteProject() {
		
		// No project is shown when its row was not found, so there is nothing to delete.
		if (projectNameText == null) return;
		DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    
	    Cursor cursorAssignList; 
		// Any task row with this project name blocks deletion.
		cursorAssignList = db.rawQuery("SELECT * FROM tasklist WHERE projectName = ?", new String[] {"" + projectNameText.getText().toString()});
		
		
		// With tasks present, the dialog only informs the user and its OK button does nothing.
		if (cursorAssignList.getCount() > 0) {
			
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Delete Alert");
			alertDialog.setMessage("This project has tasks assigned for completion. "+ 
									"Remove them before deleting this project.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			  });
			alertDialog.show();
		}
		else {
		
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle("Delete Alert");
			alertDialog.setMessage("Are you sure you want to delete the project?");
			alertDialog.setNegativeButton(android.R.string.cancel, null);
			alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
			
					try {
						DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
						SQLiteDatabase db1 = dbHelper.getWritableDatabase();
						DatabaseHelper dbHelper1 = new DatabaseHelper(getActivity());
						SQLiteDatabase db = dbHelper1.getWritableDatabase();
						// The project row is deleted by _id. Any exception is swallowed, so a
						// failed delete leaves the user on this screen.
						db.execSQL("DELETE FROM projectlist WHERE _id = " + projectID);

						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("FRAGMENT_ID", 6);
						startActivity(intent);
						getActivity().finish();
					} catch (Exception e) {
				
					}
				}

			});
						
			alertDialog.show();
							
		}
		
	}
	
	/**
	 * Sums estimatedEfforts over every task row whose projectName equals the displayed name; with
	 * no tasks it returns 0. For example, tasks with 5, 8 and 12 give 25.
	 */
	public int calculateEfforts(){
	
	int totalProjectEfforts = 0;
	DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    
    //Getting project efforts
    Cursor cursorEfforts; 
	cursorEfforts = db.rawQuery("SELECT estimatedEfforts FROM tasklist WHERE projectName = ?",
								new String[] {"" + ((TextView) rootView.findViewById
								(R.id.projectnameinprojectdetails)).getText().toString()});
	if (cursorEfforts.getCount() > 0){
	cursorEfforts.moveToFirst();
	for (int ef=0; ef<cursorEfforts.getCount(); ef++) {
    	cursorEfforts.moveToPosition(ef);
    	totalProjectEfforts +=  cursorEfforts.getInt(cursorEfforts.getColumnIndex("estimatedEfforts"));
	}
	}
	return totalProjectEfforts;	
		
	}
	
	/**
	 * Reads currResourceCost from the first projectlist row with the displayed name; onCreateView
	 * calls it only after finding the row by _id.
	 */
	public int calculateCost()
	{
		DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    
	    //Getting project Cost
	    Cursor cursorCost; 
		cursorCost = db.rawQuery("SELECT currResourceCost FROM projectlist WHERE projectName = ?",
									new String[] {""+((TextView) rootView.findViewById
									(R.id.projectnameinprojectdetails)).getText().toString()});
	
		cursorCost.moveToFirst();
		return cursorCost.getInt(cursorCost.getColumnIndex("currResourceCost"));
		
	}
	
	/**
	 * Reads currRevenueEstimate as an int from the first projectlist row with the displayed name,
	 * the same lookup calculateCost uses.
	 */
	public int calculateRevenue(){
		DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		    
		    //Getting project Revenue 
		Cursor cursorRevenue; 
		cursorRevenue = db.rawQuery("SELECT currRevenueEstimate FROM projectlist WHERE projectName = ?",
										new String[] {""+((TextView) rootView.findViewById
										(R.id.projectnameinprojectdetails)).getText().toString()});
			
		cursorRevenue.moveToFirst();
		return cursorRevenue.getInt(cursorRevenue.getColumnIndex("currRevenueEstimate"));
			
	}

	/**
	 * Returns the latest task deadline for the project, or today's date when the deadline text
	 * cannot be parsed.
	 */
	public Date calculateEndDate(){
		
		 Date endDate = new Date();
		 SimpleDateFormat dateFormat = new SimpleDateFormat ("MM/dd/yy");
		 
		 DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
		 SQLiteDatabase db = dbHelper.getWritableDatabase();

		    //Getting latest deadline
		    Cursor cursorCurrEndDate; 
		    // deadline is MM/dd/yy text, so it is sorted on a year-month-day key built from it.
		    cursorCurrEndDate = db.rawQuery("SELECT deadline FROM tasklist WHERE projectName = ? ORDER BY substr(deadline, 7, 2) || substr(deadline, 1, 2) || substr(deadline, 4, 2) DESC",
		    						new String[] {""+((TextView) rootView.findViewById
		    						(R.id.projectnameinprojectdetails)).getText().toString()});
		    
		    if (cursorCurrEndDate.getCount() > 0){
		    // For deadlines 12/01/24 and 03/15/25 the keys are 241201 and 250315, so 03/15/25
		    // sorts first and is the row read here.
		    cursorCurrEndDate.moveToFirst();
		    
	        try {
				endDate = dateFormat.parse(cursorCurrEndDate.getString(cursorCurrEndDate.getColumnIndex("deadline")));
			} 
	        catch (Exception e) 
			{
				e.printStackTrace();
			}
	        }
	        else{try {
				// With no tasks, the result comes from parsing this fixed string rather than
				// today's date; a parse failure leaves today.
				endDate = dateFormat.parse("0/0/00");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		    	    
		    }
		    return endDate;
		
	}

	/**
	 * Returns the earliest task start date for the project, parsed as MM/dd/yy.
	 */
	public Date calculateStartDate(){
		
		 Date startDate = new Date();
		 SimpleDateFormat startDateFormat = new SimpleDateFormat ("MM/dd/yy");
		 
		 DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
		 SQLiteDatabase db = dbHelper.getWritableDatabase();

		    //Getting first start date
		    Cursor cursorCurrStartDate; 
		    // MIN always returns one row, even with no tasks, so the else branch never runs. With
		    // no tasks the value is null, parsing fails, and startDate stays today. The minimum is
		    // taken on a year-month-day key, and the row holding it gives its startDate.
		    cursorCurrStartDate = db.rawQuery("SELECT startDate, MIN(substr(startDate, 7, 2) || substr(startDate, 1, 2) || substr(startDate, 4, 2)) FROM tasklist WHERE projectName = ?",
		    						new String[] {""+((TextView) rootView.findViewById
		    						(R.id.projectnameinprojectdetails)).getText().toString()});
		    
		    if (cursorCurrStartDate.getCount() > 0){
		    // For start dates 11/20/24 and 02/03/25 the keys are 241120 and 250203, so the row
		    // with 11/20/24 supplies startDate.
		    cursorCurrStartDate.moveToFirst();
		    
	        try {
				startDate = startDateFormat.parse(cursorCurrStartDate.getString(cursorCurrStartDate.getColumnIndex("startDate")));
			} 
	        catch (Exception e) 
			{
				e.printStackTrace();
			}
	        }
	        else{try {
				startDate = startDateFormat.parse("0/0/00");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		    	    
		    }
		    return startDate;
		
	}

	/**
	 * Counts this project's planrevision rows by stepping through the cursor once per row; no rows
	 * give "0", and three rows give "3".
	 */
	public String formRevisionsString(){
		
		DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		SimpleDateFormat startDateFormat = new SimpleDateFormat ("MM/dd/yy");
	
		Cursor cursorRevisions; 
		cursorRevisions = db.rawQuery("SELECT revisionDetail, revisedDate FROM planrevision WHERE projectName = ?",
									new String[] {""+((TextView) rootView.findViewById
									(R.id.projectnameinprojectdetails)).getText().toString()});
		
		cursorRevisions.moveToFirst();
	
	
		String revisionDates[] = new String[cursorRevisions.getCount()];
		String revisionDetails[] = new String[cursorRevisions.getCount()];
		Integer revInt = 0;

		//Count the revisions of the project
		for (int j=0; j<cursorRevisions.getCount(); j++) {
		    cursorRevisions.moveToPosition(j);
		    revInt = revInt + 1;
		   } 
		return revInt.toString();
	
	}

}
