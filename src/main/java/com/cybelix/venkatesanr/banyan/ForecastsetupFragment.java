/*
 * Lets the user pick a stored project and enter an overhead cost percentage, then starts
 * MainActivity with an intent carrying those values. The spinner is filled from the projectlist
 * table, with a "None" entry added at the front. A text watcher re-checks the percentage after
 * every edit and keeps the result in a flag that the calc button reads. The button builds the
 * intent only when a real project is chosen, the field is not empty and the flag is true;
 * otherwise it shows an alert.
 */
package com.cybelix.venkatesanr.banyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ForecastsetupFragment extends Fragment implements AdapterView.OnItemSelectedListener
{
    /**
     * The navigation section number reported to the activity on attach.
     */
    public int sectionNumber=2;
    public SQLiteDatabase db;
    public View rootView;

    public Spinner projectNameSpinner;
    public Cursor cursor;
    private ImageButton calcButton;
    /**
     * Starts true, so a field that was never edited is judged only by the empty-text check in the
     * button handler. Each edit replaces it with the latest range check.
     */
    private boolean overheadCostFactorFlag=true;

    /**
     * Opens its own database through DatabaseHelper, reads the projectName column into a list,
     * then closes both the cursor and the database. If the table has no rows, the list is empty.
     */
    public List<String> getAllProjectLabels()
    {
        List<String> labels = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT projectName FROM projectlist";

        db = new DatabaseHelper(getActivity()).getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The do-while runs only after moveToFirst has succeeded, so an empty result never
            // reads a row.
            do {
                labels.add(cursor.getString(cursor.getColumnIndex("projectName")));

            } while (cursor.moveToNext());
        }

        // closing cursor and database
        cursor.close();
        db.close();

        // returning labels
        return labels;
    }
    /*******************************************************
     * Spinner Events
     ******************************************************/
    //Spinner Triggered Method
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
    }
    @Override

    public void onNothingSelected(AdapterView<?> arg0)
    {
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The ad view is looked up through the host activity because it belongs to the activity's
        // layout, not this fragment's view. It is made visible every time this view is created.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_forecastsetup, container, false);

        // The adapter's list gets "None" at index 0, so it is the first entry shown. The button
        // handler treats that entry as "no project chosen".
        projectNameSpinner = (Spinner) rootView.findViewById(R.id.forecastsetupprojectname);
        // Spinner click listener
        projectNameSpinner.setOnItemSelectedListener(this);

        // Spinner Drop down elements
        List<String> projectLables = getAllProjectLabels();

        // add the None
        projectLables.add(0,"None");

        // Creating adapter for spinner
        ArrayAdapter<String> projectDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, projectLables);

        // Drop down layout style - list view with radio button
        projectDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        projectNameSpinner.setAdapter(projectDataAdapter);

        final EditText overheadcostfactor = (EditText)rootView.findViewById(R.id.overheadcostfactor);
        overheadcostfactor.setWidth(50);
        overheadcostfactor.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {



            }


            @Override
            public void afterTextChanged(Editable s) {

                    // The field is looked up from rootView again instead of reading s. Each call
                    // overwrites the flag, so only the most recent text decides validity.
                    overheadCostFactorFlag = RulesEngine.isPercentageWithinRange((EditText)rootView.findViewById(R.id.overheadcostfactor));

            }
        });

        // Capture button for forecast details
        calcButton = (ImageButton) rootView.findViewById(R.id.forecastdetailsbutton);

        // Register the onClick listener
        calcButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {


                Spinner userInputProjectName = (Spinner) rootView.findViewById(R.id.forecastsetupprojectname);
                // None of these patterns contains regex metacharacters, so matches works as an
                // exact string comparison. matches("") is true only for an empty field.
                if(userInputProjectName.getSelectedItem().toString().matches("None") || overheadcostfactor.getText().toString().matches("") || overheadCostFactorFlag==false)
                {

                    android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(view.getContext());
                    alertDialog.setTitle("Metrics Display Alert");
                    alertDialog.setMessage("Please fill all the required fields with valid data");
                    alertDialog.show();


                }
                else {
                    onButtonClickRefreshFragment(savedInstanceState);

                }
            }
        });


        return rootView;
    }

    public void onButtonClickRefreshFragment(Bundle savedInstanceState) {

        Intent refreshFragmentIntent = new Intent(getActivity(),MainActivity.class);

        Spinner userInputProjectName = (Spinner) rootView.findViewById(R.id.forecastsetupprojectname);

        EditText userInputOverheadcostfactor = (EditText)rootView.findViewById(R.id.overheadcostfactor);


        // On the button path the field is never empty here. The 0.20 fallback applies only when
        // this method is called some other way. Text that is not a number makes parseDouble throw
        // NumberFormatException.
        if(!userInputOverheadcostfactor.getText().toString().matches("")) {
            // The percentage is turned into a fraction, so "15" is sent as 0.15.
            refreshFragmentIntent.putExtra("OVERHEADCOSTFACTOR", Double.parseDouble(userInputOverheadcostfactor.getText().toString()) / 100);
        }
        else
            refreshFragmentIntent.putExtra("OVERHEADCOSTFACTOR", 0.20);

        refreshFragmentIntent.putExtra("FRAGMENT_ID", 10);

        // Working hours per day are fixed
        refreshFragmentIntent.putExtra("NUMHOURSINDAY", 8);
        // Sends the spinner's selected label text as the project name.
        refreshFragmentIntent.putExtra("PROJECTNAME",userInputProjectName.getSelectedItem().toString());
        startActivity(refreshFragmentIntent);

    }


    @Override
    public void onAttach(Activity activity) {
        // Casts the host to MainActivity, so attaching to any other activity throws
        // ClassCastException.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                sectionNumber);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Only the about action is handled here. Every item is still passed to the superclass, and
        // its result is returned.
        if(id==R.id.action_about)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("About Project OnGo - Version 1.0");
            alertDialog.setMessage("Project OnGo is a project management support tool. It allows the user to configure Projects, Tasks, Roleand Resources." +
                    " Resources could be assigned to Tasks and the project's progress could be tracked. Metrics module provides high level" +
                    "performance indicators of the project");
            // The OK listener does nothing itself; pressing a dialog button dismisses the dialog.
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();

        }

        return super.onOptionsItemSelected(item);
    }
}
