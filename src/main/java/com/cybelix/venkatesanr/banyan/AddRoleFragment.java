/*
 * Shows a form for adding a role with a name, a monthly cost and an hourly rate, and writes it to
 * roleconfig, the table AddResourceFragment reads its title list from. onCreateView makes the ad
 * view visible, clears each field and attaches a watcher that recomputes that field's flag and
 * addFlag. The add button requires all three fields to be non-empty and addFlag to be true.
 * addNewRole then rejects an existing role name, derives the next _id from the last row, inserts
 * four values and restarts MainActivity. onAttach reports sectionNumber to the host, which must be
 * a MainActivity.
 */
package com.cybelix.venkatesanr.banyan;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;

public class AddRoleFragment extends Fragment {
    private CharSequence mTitle = "Add Role";
    /**
     * Passed to MainActivity.onSectionAttached in onAttach.
     */
    public int sectionNumber = 81;
    /**
     * Each watcher sets its own field's flag; this one is true only while all three are.
     */
    public boolean addFlag = true;
    /**
     * Each flag starts true and holds the latest check result for its own field.
     */
    public boolean roleNameFlag = true, monthlyCostFlag = true, hourlyRateFlag = true;
    public View rootView;
    private ImageButton addButton;
    public SQLiteDatabase db;
    public Cursor cursor;



    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        //enable ADs
        AdView adView = (AdView)getActivity().findViewById(R.id.adView);
        // Found in the host activity's layout, so it must exist there. AddResourceFragment hides
        // it, and this screen shows it again.
        adView.setVisibility(View.VISIBLE);


        rootView =
                inflater.inflate(
                        R.layout.fragment_addrole, container, false);

        ((EditText)rootView.findViewById(R.id.rolenameinaddrole)).setText("");
        ((EditText)rootView.findViewById(R.id.rolenameinaddrole)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                roleNameFlag = RulesEngine.isTextWithinRange((EditText)rootView.findViewById(R.id.rolenameinaddrole));
                // For example, a non-numeric monthly cost sets monthlyCostFlag false, so addFlag
                // stays false until that field passes its check again.
                addFlag = roleNameFlag && monthlyCostFlag && hourlyRateFlag;

            }

        });

        ((EditText)rootView.findViewById(R.id.monthlycostinaddrole)).setText("");
        ((EditText)rootView.findViewById(R.id.monthlycostinaddrole)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Both cost fields use the numeric range check.
                monthlyCostFlag = RulesEngine.isNumberWithinRange((EditText)rootView.findViewById(R.id.monthlycostinaddrole));
                addFlag = roleNameFlag && monthlyCostFlag && hourlyRateFlag;

            }

        });

        ((EditText)rootView.findViewById(R.id.hourlyrateinaddrole)).setText("");
        ((EditText)rootView.findViewById(R.id.hourlyrateinaddrole)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                hourlyRateFlag = RulesEngine.isNumberWithinRange((EditText)rootView.findViewById(R.id.hourlyrateinaddrole));
                addFlag = roleNameFlag && monthlyCostFlag && hourlyRateFlag;

            }

        });

        // The only control on this screen that leads to an insert.
        addButton = (ImageButton)rootView.findViewById(R.id.addbuttoninaddrole);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All three fields must be non-empty, and whitespace still counts as filled. Every
                // field's validation must also have passed, otherwise nothing is written.
                if((((EditText)rootView.findViewById(R.id.rolenameinaddrole)).getText().toString().matches(""))
                        ||(((EditText)rootView.findViewById(R.id.monthlycostinaddrole)).getText().toString().matches(""))
                        ||(((EditText)rootView.findViewById(R.id.hourlyrateinaddrole)).getText().toString().matches("")) || (addFlag == false) )
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
                    alertDialog.setTitle("Add Alert");
                    alertDialog.setMessage("Please fill all the required fields with valid data");
                    alertDialog.show();
                    return;
                } else
                {

                    addNewRole();

                }
            }
        });

        return rootView;
    }

    /**
     * Opens its own database, rejects a duplicate role, computes the next _id, inserts and starts
     * MainActivity. Each exit path closes the database first.
     */
    public void addNewRole() {
        db = (new DatabaseHelper(getActivity())).getWritableDatabase();

        //check whether the role alreay exists, if it does, alert the user
        Cursor uniqueNameValidationCursor = db.rawQuery("SELECT * FROM roleconfig WHERE role=?",
                new String[]{"" + ((EditText)rootView.findViewById(R.id.rolenameinaddrole)).getText().toString()});

        // A role is a duplicate only on an exact match of the role column. A matching name shows
        // an alert and writes nothing.
        if(uniqueNameValidationCursor.getCount() > 0) {
            uniqueNameValidationCursor.close();
            db.close();
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Add Alert");
            alertDialog.setMessage("Given role already exists. Please provide a different unique role!");
            alertDialog.show();
            return;
        }
        uniqueNameValidationCursor.close();

        cursor = db.rawQuery("SELECT * FROM roleconfig",null);


        int insertPos = 0;

        if (cursor.getCount()==0) {

            insertPos = 1;

        } else {

            cursor.moveToLast();

            // Takes the last row's _id plus one. If the last row has _id 4, the new role gets 5,
            // and an empty table starts at 1.
            insertPos = cursor.getInt(cursor.getColumnIndex("_id")) + 1;
        }
        cursor.close();


        // With no column list, the four values must follow roleconfig's column order: id, role
        // name, monthly cost, hourly rate. The cost fields are stored as the text that was typed.
        try {

            // values are bound as parameters so user input cannot alter the statement
            db.execSQL("INSERT INTO roleconfig VALUES(?, ?, ?, ?)", new Object[]{"" + insertPos, ((EditText)rootView.findViewById(R.id.rolenameinaddrole)).getText().toString(), ((EditText)rootView.findViewById(R.id.monthlycostinaddrole)).getText().toString(),
                    ((EditText)rootView.findViewById(R.id.hourlyrateinaddrole)).getText().toString()});

        }catch(Exception e){
            // An insert failure is shown to the user, who stays on this screen.
            System.out.println("Exception thrown: " + e.getMessage());
            // Closed before the alert so that a retry opens a new connection.
            db.close();
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Add Alert");
            alertDialog.setMessage("The role could not be saved. Please try again!");
            alertDialog.show();
            return;
        }
        db.close();

        Intent intent = new Intent(getActivity(), MainActivity.class);
        // MainActivity is started with FRAGMENT_ID 8 once the role is inserted.
        intent.putExtra("FRAGMENT_ID", 8);
        // Reached only after a successful insert. The extra tells MainActivity which fragment to
        // show.
        startActivity(intent);

    }
    @Override
    public void onAttach(Activity activity) {
        // Must come first so the base Fragment finishes attaching before the host is notified.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                sectionNumber);
    }
}
