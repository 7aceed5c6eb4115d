/*
 * Lists every project name from projectlist and filters the list as the user types. Tapping a
 * project opens its details, and the add button opens the add screen, both by restarting
 * MainActivity with a FRAGMENT_ID extra. The list uses a SimpleCursorAdapter over a raw cursor.
 * Typed text goes to the adapter's filter, whose FilterQueryProvider runs a new query on the
 * shared db field. A tap passes the project _id as PROJECT_ID along with fragment 60.
 */
package com.cybelix.venkatesanr.banyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.android.gms.ads.AdView;

public class ProjectListFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Holds the list's cursor first, then is reassigned by onItemClick for its lookup.
	 */
	public Cursor cursor;
	public ListAdapter projectadapter;    
	public ListView list;
	public View rootView;
	public SQLiteDatabase db;
	ImageButton btnAddProject;
	
	/**
	 * Passed to MainActivity.onSectionAttached in onAttach; ProjectDetailsFragment returns here by
	 * sending FRAGMENT_ID 6.
	 */
	public int sectionNumber = 6;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
		mAdView.setVisibility(View.INVISIBLE);

        //Load the XML view for the project list
        rootView = inflater.inflate(R.layout.fragment_projectlist, container, false);
      
        //Get the connection to the database
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        db = dbHelper.getWritableDatabase();
        //Assign the cursor to all projectlist
        cursor = db.rawQuery("SELECT * FROM projectlist",null);

        // SimpleCursorAdapter needs an _id column, which SELECT * provides. Flags 0 turn off
        // automatic requery.
        projectadapter = new SimpleCursorAdapter(getActivity(), R.layout.fragment_projectlist_listview, cursor,
                //Name of the column of the database
                new String[]{"projectName"},
                //Field in the listview layout
                new int[] {R.id.projectnameinlist}, 0);
    
        list = (ListView) rootView.findViewById(R.id.list);
        btnAddProject = (ImageButton) rootView.findViewById(R.id.adddonebutton);
        btnAddProject.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				//Reopen the main activity on fragment 61
				Intent intent = new Intent(getActivity(), MainActivity.class);
            	// The add button restarts MainActivity on section 61 and finishes this activity.
            	intent.putExtra("FRAGMENT_ID", 61);
        		startActivity(intent);
        		getActivity().finish();
			}		
		});

        // The adapter must be attached before the filter code below reads it back from the
        // ListView.
        list.setAdapter(projectadapter);
        //To enable list item click
        list.setOnItemClickListener(this);
        cursor.moveToLast();

        //Adding text filter
		final EditText filterEditText = (EditText) rootView.findViewById(R.id.filterText);
		
		// Add a text change listener to implement auto complete
		filterEditText.addTextChangedListener(new TextWatcher() {
		// The filter runs here and again in afterTextChanged, so each keystroke starts two filter
		// passes with the same text.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	    ListView av = (ListView) rootView.findViewById(R.id.list);
	    	    SimpleCursorAdapter filterAdapter = (SimpleCursorAdapter) av.getAdapter();
	    	    filterAdapter.getFilter().filter(s.toString());
	    	}
	    	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	    	public void afterTextChanged(Editable s) {
	   	    ListView av = (ListView) rootView.findViewById(R.id.list);
	    		SimpleCursorAdapter filterAdapter = (SimpleCursorAdapter) av.getAdapter();
	    		filterAdapter.getFilter().filter(s.toString());
	    	}
	    });

		SimpleCursorAdapter filterAdapter = (SimpleCursorAdapter) ((ListView) rootView.findViewById(R.id.list)).getAdapter();
		filterAdapter.setFilterQueryProvider(new FilterQueryProvider() {
					    	public Cursor runQuery(CharSequence constraint) {
					    		Cursor cursor = null;
					    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
					    		qb.setTables("projectlist");					    		
					    		// Both column names sit in one string and reach SQLite as a single
					    		// select list; SQLite ignores case in column names, so _ID returns
					    		// the _id column the adapter needs.
					    		final String[] asColumnsToReturn = {"projectlist.projectName,projectlist._ID"};
					    		// if user typed text
					    		if (constraint != null && constraint.length() != 0) {
					    			// Typing "web" gives "%web%", which matches any name
					    			// containing it; SQLite's LIKE ignores case for ASCII letters.
					    			String target = "%" + constraint.toString() + "%";
					    			cursor = db.query("projectlist", asColumnsToReturn,
														"projectName like ? ", new String[]{target},
														null, null, null, null);
					    		} else {
					    			// A null or empty constraint returns every project, restoring
					    			// the full list.
					    			cursor = qb.query(db, asColumnsToReturn, null, null, null,
												null, null, null);
					    		}
					    		return cursor;
					    	}
					    });


        return rootView;

    }
	
	/**
	 * The adapter passes the clicked row's _id as id. The _id found is sent as PROJECT_ID with
	 * FRAGMENT_ID 60, the details section.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
	    db = dbHelper.getWritableDatabase();
	    cursor = db.rawQuery("SELECT _id FROM projectlist WHERE _id LIKE ?", new String[] {"%" + id + "%"});	    	

	    int PROJECT_ID;

	    cursor.moveToFirst();      		
	    Intent intent = new Intent(getActivity(), MainActivity.class);
        PROJECT_ID = cursor.getInt(cursor.getColumnIndex("_id"));
        // Only this lookup cursor is closed here; the list's cursor was already handed to the
        // adapter.
        cursor.close();
	    intent.putExtra("PROJECT_ID", PROJECT_ID);
	    intent.putExtra("FRAGMENT_ID", 60);
	    startActivity(intent);
	    getActivity().finish();
        }
	
	/**
	 * The cast requires the host activity to be a MainActivity; it reports section 6 for the
	 * title.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		((MainActivity) activity).onSectionAttached(sectionNumber);
       }
    
    /**
     * Only the about item gets handling here, an informational dialog; every item, including that
     * one, then goes to the superclass for its return value.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	//Logic to implement the clicked item
        int id = item.getItemId();
        
        if (id == R.id.action_about) {
	    
	    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
	    alertDialog.setTitle("About Project OnGo - Version 1.0");
	    alertDialog.setMessage("Project OnGo is a project management support tool. It allows the user to configure " + 
								"Projects, Tasks, Role" + "and Resources. Resources could be assigned to Tasks and "+
								"the project's progress could be tracked. Metrics module provides high level" +
								"performance indicators of the project");
	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		  });
	    alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }
	
}
