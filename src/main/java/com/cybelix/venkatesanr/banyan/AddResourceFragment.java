/*
 * Shows a form for adding an employee record, checks each field as the user types, and writes the
 * record to the employee table. onCreateView hides the ad view and inflates the layout. It then
 * clears each text field and attaches a watcher that recomputes that field's flag and the combined
 * addFlag. It also fills the title and project spinners from the roleconfig and projectlist
 * tables, each list led by a "None" entry. The done button checks the first name, both spinners
 * and addFlag before calling addNewResource, which rejects a duplicate first name, derives the
 * next _id from the last row, inserts fourteen values and restarts MainActivity. onAttach reports
 * sectionNumber to the host activity, which must be a MainActivity or the cast throws.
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

public class AddResourceFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Passed to MainActivity.onSectionAttached in onAttach, so the host knows which section is
     * showing.
     */
    public int sectionNumber = 22;
    private CharSequence mTitle = "Add Resource";
    /**
     * Starts true, so fields the user never edits do not block the add. Each text watcher below
     * sets its own field's flag, and this flag is true only while all of them are.
     */
    public boolean addFlag = true;
    /**
     * Each flag holds the result of the last check run on its own field. A field that is never
     * edited keeps true, so it cannot block the add even if it is empty.
     */
    public boolean firstNameFlag = true, lastNameFlag = true, clientIdFlag = true, cityFlag = true, empIdFlag = true,
            officePhoneFlag = true, cellPhoneFlag = true, emailFlag = true, clientManagerFlag = true;
    public View rootView;
    private ImageButton addButton;
    public Spinner projectNameSpinner;
    public Spinner titleRoleSpinner;
    /**
     * Reassigned by each label loader and by addNewResource. Every one of them closes the database
     * before it returns, so this field holds a closed database between calls.
     */
    public SQLiteDatabase db;
    /**
     * Only addNewResource uses this field. The two label loaders declare a local cursor of the
     * same name, which hides it.
     */
    public Cursor cursor;

    /**
     * Returns "None" followed by every role in roleconfig, in the order the query yields them. An
     * empty table gives a one-item list, ["None"]. It opens its own database and closes it before
     * returning.
     */
    public List<String> getAllTitleRoleLabels() {
        List<String> labels = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  role FROM roleconfig";
        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // With "None" at index 0 it becomes the spinner's initial selection. The done button
        // rejects that selection, so the user must pick a real entry.
        labels.add(0, "None");
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(cursor.getColumnIndex("role")));
            } while (cursor.moveToNext());
        }
        // closing connection
        cursor.close();
        db.close();
        // returning labels
        return labels;
    }

    /**
     * Works the same way as getAllTitleRoleLabels, but reads projectName from projectlist. An
     * empty table again yields only ["None"].
     */
    public List<String> getAllProjectNameLabels() {
        List<String> labels = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  projectName FROM projectlist";
        db = (new DatabaseHelper(getActivity())).getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        labels.add(0, "None");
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

    /**
     * Selections need no handling here, because the done button reads both spinners' current items
     * when it is pressed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        //hide ADs
        AdView adView = (AdView) getActivity().findViewById(R.id.adView);
        adView.setVisibility(View.INVISIBLE);


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView =
                inflater.inflate(
                        R.layout.fragment_addresource, container, false);

        ((EditText)rootView.findViewById(R.id.addempfirstname)).setText("");
        ((EditText)rootView.findViewById(R.id.addempfirstname)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Each field is cleared before its watcher is attached, so the clearing never runs
                // validation. From here on, every edit updates this field's flag and addFlag.
                firstNameFlag = RulesEngine.isTextWithinRange((EditText)rootView.findViewById(R.id.addempfirstname));
                // The flags are combined afresh on every edit. For example, an invalid first name
                // makes firstNameFlag false and so addFlag false. Correcting it makes addFlag true
                // again only if the other eight flags are still true.
                addFlag = firstNameFlag && lastNameFlag && clientIdFlag && cityFlag && empIdFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientManagerFlag;

            }

        });

        ((EditText)rootView.findViewById(R.id.addemplastname)).setText("");
        ((EditText)rootView.findViewById(R.id.addemplastname)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                lastNameFlag = RulesEngine.isTextWithinRange((EditText)rootView.findViewById(R.id.addemplastname));
                addFlag = firstNameFlag && lastNameFlag && clientIdFlag && cityFlag && empIdFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientManagerFlag;

            }

        });

        ((EditText)rootView.findViewById(R.id.addempacf2id)).setText("");
        ((EditText)rootView.findViewById(R.id.addempacf2id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Uses the same text range check as the name, city, employee-ID and manager
                // fields. Only the field read and the flag set differ.
                clientIdFlag = RulesEngine.isTextWithinRange((EditText)rootView.findViewById(R.id.addempacf2id));
                addFlag = firstNameFlag && lastNameFlag && clientIdFlag && cityFlag && empIdFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientManagerFlag;

            }

        });

        ((EditText)rootView.findViewById(R.id.addempcity)).setText("");
        ((EditText)rootView.findViewById(R.id.addempcity)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                cityFlag = RulesEngine.isTextWithinRange((EditText)rootView.findViewById(R.id.addempcity));
                addFlag = firstNameFlag && lastNameFlag && clientIdFlag && cityFlag && empIdFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientManagerFlag;

            }

        });

        ((EditText)rootView.findViewById(R.id.addempebixid)).setText("");
        ((EditText)rootView.findViewById(R.id.addempebixid)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                empIdFlag = RulesEngine.isTextWithinRange((EditText)rootView.findViewById(R.id.addempebixid));
                addFlag = firstNameFlag && lastNameFlag && clientIdFlag && cityFlag && empIdFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientManagerFlag;

            }

        });

        ((EditText)rootView.findViewById(R.id.addempofficephone)).setText("");
        ((EditText)rootView.findViewById(R.id.addempofficephone)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Office and cell numbers go through the same phone check with a different flag
                // argument. Its result is kept like the text checks' results are.
                officePhoneFlag = RulesEngine.isPhoneNumber((EditText)rootView.findViewById(R.id.addempofficephone), false);
                addFlag = firstNameFlag && lastNameFlag && clientIdFlag && cityFlag && empIdFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientManagerFlag;

            }

        });

        ((EditText)rootView.findViewById(R.id.addempcellphone)).setText("");
        ((EditText)rootView.findViewById(R.id.addempcellphone)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                cellPhoneFlag = RulesEngine.isPhoneNumber((EditText)rootView.findViewById(R.id.addempcellphone), true);
                addFlag = firstNameFlag && lastNameFlag && clientIdFlag && cityFlag && empIdFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientManagerFlag;

            }

        });

        ((EditText)rootView.findViewById(R.id.addempemail)).setText("");
        ((EditText)rootView.findViewById(R.id.addempemail)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The email check's result feeds addFlag exactly like the other checks. An address
                // that fails it blocks the add until it is corrected.
                emailFlag = RulesEngine.isEmailAddress((EditText)rootView.findViewById(R.id.addempemail), false);
                addFlag = firstNameFlag && lastNameFlag && clientIdFlag && cityFlag && empIdFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientManagerFlag;

            }

        });

        ((EditText)rootView.findViewById(R.id.addempslfmanager)).setText("");
        ((EditText)rootView.findViewById(R.id.addempslfmanager)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                clientManagerFlag = RulesEngine.isTextWithinRange((EditText)rootView.findViewById(R.id.addempslfmanager));
                addFlag = firstNameFlag && lastNameFlag && clientIdFlag && cityFlag && empIdFlag && officePhoneFlag && cellPhoneFlag && emailFlag && clientManagerFlag;

            }

        });

        ((TextView)rootView.findViewById(R.id.addempallocstatus)).setText("");

        ((TextView)rootView.findViewById(R.id.addemptask)).setText("");

        // Spinner Dropdown elements
        List<String> titleRoleLables = getAllTitleRoleLabels();
        // Each loader opens and closes its own database, so these two calls run one after the
        // other and share no open connection.
        List<String> projectNameLables = getAllProjectNameLabels();

        // Spinner title role
        titleRoleSpinner = (Spinner) rootView.findViewById(R.id.addemptitle);
        // Spinner click listener
        titleRoleSpinner.setOnItemSelectedListener(this);
        // Spinner Drop down elements
        projectNameSpinner = (Spinner) rootView.findViewById(R.id.addempproject);
        // Spinner click listener
        projectNameSpinner.setOnItemSelectedListener(this);

        // Creating adapter for spinner
        ArrayAdapter<String> dataTitleRoleAdapter =
                new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item,
                        titleRoleLables);

        // Drop down layout style - list view with radio button
        dataTitleRoleAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        // Creating adapter for spinner
        ArrayAdapter<String> dataProjectNameAdapter =
                new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item,
                        projectNameLables);

        // Drop down layout style - list view with radio button
        dataProjectNameAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        titleRoleSpinner.setAdapter(dataTitleRoleAdapter);

        // attaching data adapter to spinner
        projectNameSpinner.setAdapter(dataProjectNameAdapter);

        // Inside the inflated layout, the done button is the only thing that can start an insert.
        addButton = (ImageButton)rootView.findViewById(R.id.adddonebutton);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // matches("") is a whole-string regex, so it is true only for empty text. The
                // spinners always hold at least "None", so getSelectedItem is never null here.
                // Only the first name is forced to be non-empty. For example, a user who fills the
                // first name, picks a role and a project, and never touches email still passes,
                // and empty strings are stored for the untouched fields.
                if((((EditText)rootView.findViewById(R.id.addempfirstname)).getText().toString().matches(""))
                        ||(((Spinner)rootView.findViewById(R.id.addemptitle)).getSelectedItem().toString().matches("None"))
                        ||(((Spinner)rootView.findViewById(R.id.addempproject)).getSelectedItem().toString().matches("None")) || (addFlag == false) )
                {
                    // Built from the clicked view's context, and it has no buttons. The method
                    // returns at once, so nothing is written while any check fails.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
                    alertDialog.setTitle("Add Alert");
                    alertDialog.setMessage("Please fill all the required fields with valid data");
                    alertDialog.show();
                    return;
                } else {

                    // Reached only when every check above passes. Uniqueness and the insert itself
                    // are handled inside addNewResource.
                    addNewResource();

                }
            }
        });
        return rootView;
    }

    /**
     * Opens a fresh database, rejects a first name that already exists, computes the next _id,
     * inserts the row and starts MainActivity. Every exit path closes the database before showing
     * a dialog or leaving the screen.
     */
    public void addNewResource() {
        db = (new DatabaseHelper(getActivity())).getWritableDatabase();

        //check the uniqueness of the resource name being added
        Cursor uniqueNameValidationCursor = db.rawQuery("SELECT * FROM employee WHERE firstName=?",
                new String[]{"" + ((EditText)rootView.findViewById(R.id.addempfirstname)).getText().toString()});

        // Uniqueness is decided by the first name alone, using exact SQL equality. A second record
        // with the same first name is refused even if every other field differs.
        if(uniqueNameValidationCursor.getCount() > 0) {
            uniqueNameValidationCursor.close();
            db.close();
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Add Alert");
            alertDialog.setMessage("Given first name already exists. Please provide a different unique first name!");
            alertDialog.show();
            return;
        }
        uniqueNameValidationCursor.close();


        // All rows are loaded only so the last one's _id can be read.
        cursor = db.rawQuery("SELECT * FROM employee",null);


        int insertPos = 0;

        if (cursor.getCount()==0) {

            // With no rows yet, the first record gets _id 1.
            insertPos = 1;

        } else {

            cursor.moveToLast();

            // Takes the _id of the last row in the query's order and adds one. For example, if the
            // last row has _id 7, the new row gets 8.
            insertPos = cursor.getInt(cursor.getColumnIndex("_id")) + 1;
        }
        cursor.close();

        // Printed to standard output.
        System.out.println("InsertPos: " + insertPos);

            // With no column list in the INSERT, the fourteen values must follow the employee
            // table's column order. insertPos goes first, as a string, followed by the form fields
            // in that order.
            try {

                // values are bound as parameters so user input cannot alter the statement
                db.execSQL("INSERT INTO employee VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{"" + insertPos, ((EditText)rootView.findViewById(R.id.addempfirstname)).getText().toString(), ((EditText)rootView.findViewById(R.id.addemplastname)).getText().toString(),
                        ((EditText)rootView.findViewById(R.id.addempacf2id)).getText().toString(), ((Spinner)rootView.findViewById(R.id.addemptitle)).getSelectedItem().toString(),
                        ((EditText)rootView.findViewById(R.id.addempcity)).getText().toString(), ((EditText)rootView.findViewById(R.id.addempebixid)).getText().toString(),
                        ((EditText)rootView.findViewById(R.id.addempofficephone)).getText().toString(), ((EditText)rootView.findViewById(R.id.addempcellphone)).getText().toString(),
                        ((EditText)rootView.findViewById(R.id.addempemail)).getText().toString(), ((Spinner)rootView.findViewById(R.id.addempproject)).getSelectedItem().toString(),
                        ((EditText)rootView.findViewById(R.id.addempslfmanager)).getText().toString(), ((TextView)rootView.findViewById(R.id.addemptask)).getText().toString(),
                        ((TextView)rootView.findViewById(R.id.addempallocstatus)).getText().toString()});

            }catch(Exception e){
                // A failed insert is shown to the user, who stays on this screen.
                System.out.println("Exception thrown: " + e.getMessage());
                // Closed before the dialog so the failed attempt leaves no open connection, and
                // the user can try again.
                db.close();
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Add Alert");
                alertDialog.setMessage("The resource could not be saved. Please try again!");
                alertDialog.show();
                return;
            }
            // Closed only after a successful insert. The failure path above has already closed it
            // and returned.
            db.close();

            // Starts MainActivity with FRAGMENT_ID 3 once the row is written.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // The extra tells MainActivity which fragment to show when it starts.
            intent.putExtra("FRAGMENT_ID", 3);
            // Launch MainActivity
            startActivity(intent);


    }

    @Override
    public void onAttach(Activity activity) {
        // Must run first so the base Fragment finishes attaching before the host is notified.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                sectionNumber);
    }


}
