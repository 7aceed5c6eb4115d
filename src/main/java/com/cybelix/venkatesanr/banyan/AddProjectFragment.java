/*
 * Builds a form for a new project and writes one row into the projectlist table when the add
 * button is pressed. Text watchers on project name, revenue and account country each store a
 * boolean from RulesEngine and recompute addFlag. The button handler reads addFlag together with
 * non-empty checks on four fields. A passing check calls addNewProject, which picks the next ID,
 * inserts the row and restarts MainActivity; a failing check or a failed insert shows an alert
 * instead. onAttach reports sectionNumber to the hosting MainActivity before the view is built.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for entering a new project. The add button inserts a row only when all required fields
 * are filled and every edited field passed its validation.
 */
public class AddProjectFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private CharSequence mTitle = "Add Project";
    public boolean addFlag = true;
    /**
     * All three start true so that a field the user never touched does not block adding. An
     * untouched field is still empty, and the click handler rejects empty text separately.
     */
    public boolean projectNameFlag = true, revenueFlag = true, accountCountryFlag = true;
    public SQLiteDatabase db;
    public Cursor cursor;
    public View rootView;
    /**
     * Passed to MainActivity.onSectionAttached when the fragment attaches.
     */
    public int sectionNumber = 61;
    public TextView currencyText, startDateText, endDateText, statusText, baselineText;
    public TextView revisionsText, resourceCostText, effortsText;
    public EditText projectNameText, accountCountryText, revenueText;
    public Spinner projectTypeSpinner;
    public String[] projectTypeLables = { "Fixed Cost", "Hourly Charged" };
    private ImageButton addButton;

    public AddProjectFragment() {
        //required empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ad view lives in the host activity's layout, not this fragment's, so it is looked up
        // through getActivity(). The cast assumes that layout contains R.id.adView.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);

        // Each of the three fields below is cleared before its watcher is attached, so the reset
        // does not fire afterTextChanged and the flags keep their initial true values.
        rootView = inflater.inflate(R.layout.fragment_addproject, container, false);

        //project name handling, enforce constraint (range of chars allowed and reinitialize text
        ((EditText) rootView.findViewById(R.id.projectnameinaddproject)).setText("");
        ((EditText) rootView.findViewById(R.id.projectnameinaddproject)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher keeps its own field's result; addFlag holds all three together.
                projectNameFlag = RulesEngine.isTextWithinRange((EditText) rootView.findViewById(R.id.projectnameinaddproject));
                addFlag = projectNameFlag && revenueFlag && accountCountryFlag;
            }
        });

        ((EditText) rootView.findViewById(R.id.currrevenueinaddproject)).setText("");
        ((EditText) rootView.findViewById(R.id.currrevenueinaddproject)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Revenue uses its own range rule rather than the text rule shared by the name and
                // account country fields.
                revenueFlag = RulesEngine.isRevenueWithinRange((EditText) rootView.findViewById(R.id.currrevenueinaddproject));
                // All three watchers recompute addFlag, so it turns false as soon as any one field
                // fails and becomes true again only when all pass. For example, a valid name,
                // invalid revenue and valid country give false.
                addFlag = projectNameFlag && revenueFlag && accountCountryFlag;
            }
        });

        ((EditText) rootView.findViewById(R.id.accountcountryinaddproject)).setText("");
        ((EditText) rootView.findViewById(R.id.accountcountryinaddproject)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                accountCountryFlag = RulesEngine.isTextWithinRange((EditText) rootView.findViewById(R.id.accountcountryinaddproject));
                addFlag = projectNameFlag && revenueFlag && accountCountryFlag;
            }
        });

        // Spinner Drop down elements
        List<String> projectTypeLabels = new ArrayList<String>();

        // Indexes 0 and 1 set the order shown in the spinner. The selected label's text is what
        // gets stored as the project type.
        projectTypeLabels.add(0, "Fixed Cost");
        projectTypeLabels.add(1, "Hourly Charged");

        projectTypeSpinner = (Spinner) rootView.findViewById(R.id.projecttypeinaddproject);

        //click actions
        projectTypeSpinner.setOnItemSelectedListener(this);

        // Creating instance and setting data adapter to spinner
        ArrayAdapter<String> projectTypeDataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, projectTypeLabels);
        projectTypeDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        projectTypeSpinner.setAdapter(projectTypeDataAdapter);

        //project add button click function
        addButton = (ImageButton) rootView.findViewById(R.id.addbutton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // matches("") is a regex match that succeeds only on an empty string, so each test
                // rejects only empty text; whitespace-only text is not rejected by this check. The
                // currency text view has no watcher, so only its emptiness is checked.
                if (!((EditText)rootView.findViewById(R.id.projectnameinaddproject)).getText().toString().matches("")
                        && !((TextView)rootView.findViewById(R.id.projectcurrencyinaddproject)).getText().toString().matches("")
                        && !((EditText)rootView.findViewById(R.id.currrevenueinaddproject)).getText().toString().matches("")
                        && !((EditText)rootView.findViewById(R.id.accountcountryinaddproject)).getText().toString().matches("")
                        && addFlag == true) {
                    addNewProject();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
                    alertDialog.setTitle("Add Alert");
                    alertDialog.setMessage("Please fill all the fields with valid data");
                    alertDialog.show();
                }
            }
        });

        return rootView;
    }

    /**
     * Opens a writable database, appends one project row with the next ID, then restarts
     * MainActivity with a FRAGMENT_ID extra. A failed insert is shown in an alert instead.
     */
    public void addNewProject() {
        DatabaseHelper myHelper = new DatabaseHelper(getActivity());
        db = myHelper.getWritableDatabase();

        //Add project to list
        cursor = db.rawQuery("SELECT * FROM projectlist", null);
        int newProjectID;
        // An empty table starts IDs at 1. Otherwise the ID is one more than the _id of the last
        // row the query returns, so a last row with _id 7 gives 8.
        if (cursor.getCount() == 0) {
            newProjectID = 1;
        } else {
            cursor.moveToLast();
            newProjectID = cursor.getInt(cursor.getColumnIndex("_id")) + 1;
        }
        cursor.close();
        // Stored as the text "0" for a newly created project.
        String effortHours = 0 + "";
        try {
            // Values bind to the ? placeholders from left to right: ID, name, effort "0", revenue,
            // project type, account country, currency. The quoted literals fill the remaining
            // columns, giving twelve positional columns. Any change to the table's column order
            // must be mirrored here.
            db.execSQL("INSERT INTO projectlist VALUES(?, ?, ?, '', '', '', ?, '', ?, ?, ?, '0', 'No')",
                    new Object[] {
                            String.valueOf(newProjectID),
                            ((EditText) rootView.findViewById(R.id.projectnameinaddproject)).getText().toString(),
                            effortHours,
                            ((EditText) rootView.findViewById(R.id.currrevenueinaddproject)).getText().toString(),
                            ((Spinner) rootView.findViewById(R.id.projecttypeinaddproject)).getSelectedItem().toString(),
                            ((TextView) rootView.findViewById(R.id.accountcountryinaddproject)).getText().toString(),
                            ((TextView) rootView.findViewById(R.id.projectcurrencyinaddproject)).getText().toString()
                    }
            );
        } catch (Exception e) {
            System.out.println("Exception thrown: " + e.getMessage());
            // The database is closed on this early-return path too, so neither outcome leaves the
            // helper's connection open.
            db.close();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Add Alert");
            alertDialog.setMessage("The project could not be saved. Please try again");
            alertDialog.show();
            return;
        }
        db.close();

        // This runs only when the insert succeeded; a failure keeps the user on this screen.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("FRAGMENT_ID", 6);
        // Only the FRAGMENT_ID extra is set and no intent flags are added, so a new MainActivity
        // is started on top of the current task.
        startActivity(intent);

    }

    /**
     * Left empty because the selection is read straight from the spinner with getSelectedItem when
     * the row is inserted.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be MainActivity; any other activity causes a
        // ClassCastException here.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(sectionNumber);
    }
}
