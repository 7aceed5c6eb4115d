/*
 * Shows one employee's details, chosen by the RES_ID extra on the host activity's intent, and
 * turns the stored phone numbers and email into a tappable list of contact actions. onCreateView
 * reads the row into the text views and builds the actions list, which the list adapter and the
 * click listener both index by position. The update, delete and assign buttons each start
 * MainActivity with a FRAGMENT_ID extra and then finish the current activity. Delete first checks
 * for task assignments and asks for confirmation. The cursor field stays on the employee row after
 * onCreateView, and assignTask reads the first name from it.
 */
package com.cybelix.venkatesanr.banyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ResourceDetailsFragment extends Fragment {

    /**
     * Passed to MainActivity.onSectionAttached in onAttach; 20 is also the FRAGMENT_ID the
     * resource list sends to open this screen.
     */
    public int sectionNumber = 20;
    private ImageButton deleteResButton;
    private CharSequence mTitle = "Resource Details";
    private ImageButton updateResButton;
    public Cursor cursor;
    public SQLiteDatabase db;
    /**
     * Employee _id taken from the RES_ID extra, or 0 when the extra is absent; it is sent back as
     * RES_ID to the update screen and is the key for the delete.
     */
    public int resID;
    public TextView employeeNameText;
    public TextView titleText;
    public TextView clientidText;
    public TextView empidText;
    public TextView projectText;
    public TextView clientmanagerText;
    public TextView taskNameText;
    /**
     * Kept so deleteRes can match assignmentlist.employeeName against it.
     */
    public String firstName;
    public ListView resActionlist;
    public EmployeeActionAdapter eAdapter;
    /**
     * Contact actions in display order; the adapter and the click listener both treat list
     * positions as indexes into it, so the two stay in step only while it is not reordered.
     */
    public List<ResourceAction> actions;
    public ListAdapter adapter;
    public View rootView;
    /**
     * Set from the container in onCreateView before the adapter is built, because the adapter's
     * constructor passes it to ArrayAdapter.
     */
    protected Context thiscontext;
    private ImageButton assignTaskButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //*****Ads manipulation*******

        AdView adView = (AdView) getActivity().findViewById(R.id.adView);
        // Hides the activity's shared ad banner while this screen is shown; the activity layout
        // must contain adView.
        adView.setVisibility(View.INVISIBLE);

        rootView = inflater.inflate(R.layout.fragment_resourcedetails, container, false);
        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        resID = getActivity().getIntent().getIntExtra("RES_ID", 0);
        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        // Retrieve the Employee information
        cursor = db.rawQuery("SELECT emp._id, emp.firstName, emp.lastName, emp.title, emp.clientId, emp.officePhone, emp.cellPhone, emp.email, emp.project, emp.clientManager FROM employee emp WHERE emp._id = ?", new String[]{"" + resID});

        // Moves onto the matching row; every getString below expects the query to have returned a
        // row for resID.
        cursor.moveToFirst();
        employeeNameText = (TextView) rootView.findViewById(R.id.employeename);
        // Display name is the first and last name joined by one space.
        employeeNameText.setText(cursor.getString(cursor.getColumnIndex("firstName")) + " " + cursor.getString(cursor.getColumnIndex("lastName")));

        firstName = cursor.getString(cursor.getColumnIndex("firstName"));

        titleText = (TextView) rootView.findViewById(R.id.role);
        titleText.setText(cursor.getString(cursor.getColumnIndex("title")));

        clientidText = (TextView) rootView.findViewById(R.id.clientid);
        clientidText.setText(cursor.getString(cursor.getColumnIndex("clientId")));

        projectText = (TextView) rootView.findViewById(R.id.project);
        projectText.setText(cursor.getString(cursor.getColumnIndex("project")));

        clientmanagerText = (TextView) rootView.findViewById(R.id.clientmanager);
        clientmanagerText.setText(cursor.getString(cursor.getColumnIndex("clientManager")));

        actions = new ArrayList<ResourceAction>();
        String officePhone = cursor.getString(cursor.getColumnIndex("officePhone"));

        // Action types: 1 = call, 2 = SMS, 3 = email
        if (officePhone != null) {
            // Each contact column adds entries only when it is non-null; for example, a row with
            // officePhone and cellPhone set and email null gives [Call office, Call mobile, SMS]
            // at positions 0 to 2.
            actions.add(new ResourceAction("Call office", officePhone,
                    1));
        }

        String cellPhone = cursor.getString(cursor.getColumnIndex("cellPhone"));

        if (cellPhone != null) {
            // A cell phone number yields two entries with the same number: one to call (type 1)
            // and one to text (type 2).
            actions.add(new ResourceAction("Call mobile", cellPhone,
                    1));
            actions.add(new ResourceAction("SMS", cellPhone,
                    2));
        }

        String email = cursor.getString(cursor.getColumnIndex("email"));

        if (email != null) {
            actions.add(new ResourceAction("Email", email,
                    3));
        }
        resActionlist = (ListView) rootView.findViewById(R.id.picklist);
        // Must run before the next line, since the adapter constructor reads thiscontext.
        thiscontext = container.getContext();
        eAdapter = new EmployeeActionAdapter();
        resActionlist.setAdapter(eAdapter);
        resActionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes actions directly because the adapter shows the same list in
                // order; in the example above, position 2 is SMS with type 2, so an sms: URI for
                // the cell number is opened.
                ResourceAction action = actions.get(position);

                switch (action.getType()) {
                    case 1: {
                        Uri u = Uri.parse("tel:" + action.getData());
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which Android allows only with the CALL_PHONE permission.
                        Intent i = new Intent(Intent.ACTION_CALL, u);
                        startActivity(i);
                        break;
                    }

                    case 2: {
                        Uri u = Uri.parse("sms:" + action.getData());
                        Intent i = new Intent(Intent.ACTION_VIEW, u);
                        startActivity(i);
                        break;
                    }

                    case 3: {
                        // ACTION_SEND with type text/plain and the address in EXTRA_EMAIL lets the
                        // user pick a mail-capable app with the recipient filled in.
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("text/plain");
                        email.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[]{action.getData()});
                        startActivity(email);
                    }
                }
            }
        });

        updateResButton = (ImageButton) rootView.findViewById(R.id.updateresbutton);
        updateResButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initiateUpdateResActivity();
            }
        });
        deleteResButton = (ImageButton) rootView.findViewById(R.id.deleteresbutton);
        deleteResButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteRes();
            }
        });
        assignTaskButton = (ImageButton) rootView.findViewById(R.id.assignresbutton);
        assignTaskButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                assignTask();
            }
        });

        return rootView;
    }

    /**
     * Starts a new MainActivity on the update screen (FRAGMENT_ID 21) carrying the current resID,
     * then finishes this activity so it is removed from the back stack.
     */
    public void initiateUpdateResActivity() {
        Intent indIntent = new Intent(getActivity(), MainActivity.class);
        System.out.println("TRACE: resID at initiateUpdateResourceActivity: " + resID);
        indIntent.putExtra("FRAGMENT_ID", 21);
        indIntent.putExtra("RES_ID", resID);
        startActivity(indIntent);
        getActivity().finish();
    }

    /**
     * Blocks deletion while any assignmentlist row names this employee by first name; otherwise it
     * asks for confirmation and deletes the employee row by resID.
     */
    public void deleteRes() {

        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();
        Cursor cursorAssignList = db
                .rawQuery(
                        "SELECT * FROM assignmentlist WHERE employeeName = ?",
                        new String[]{"" + firstName});
        cursorAssignList.moveToFirst();
        // With one or more assignment rows, only an informational dialog with an OK button is
        // shown and nothing is deleted.
        if (cursorAssignList.getCount() > 0) {

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Delete Alert");
            alertDialog
                    .setMessage("This resource has been assigned to the project tasks. Remove them before deleting this resource.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Delete Alert");
            alertDialog
                    .setMessage("Are you sure you want to delete the resource?");
            alertDialog.setNegativeButton(android.R.string.cancel, null);
            alertDialog.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();
                            try {
                                // resID is an int, so concatenating it produces a plain numeric
                                // literal in the statement.
                                String sql = "DELETE FROM employee WHERE _id = " + resID;
                                db.execSQL(sql);
                                Intent mIntent = new Intent(getActivity(), MainActivity.class);
                                // FRAGMENT_ID 3 is the resource list's section number, so the user
                                // lands back on the list after the delete.
                                mIntent.putExtra("FRAGMENT_ID", 3);
                                startActivity(mIntent);
                                getActivity().finish();
                            } catch (Exception e) {
                            }
                        }
                    });
            alertDialog.show();
        }
        // Runs as soon as the dialog is shown rather than when it is dismissed, because show()
        // does not block; neither dialog's handlers read this cursor.
        cursorAssignList.close();
    }

    /**
     * Opens the task assignment screen (FRAGMENT_ID 40) with the first name as RES_NAME, read from
     * the cursor field that still points at the employee row from onCreateView.
     */
    public void assignTask() {

        Intent indIntent = new Intent(getActivity(), MainActivity.class);
        indIntent.putExtra("FRAGMENT_ID", 40);
        indIntent.putExtra("RES_NAME", cursor.getString(cursor.getColumnIndex("firstName")));
        startActivity(indIntent);
        getActivity().finish();
    }

    /**
     * Tells the host which section is active; the cast requires that this fragment is attached to
     * MainActivity.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(sectionNumber);
    }

    /**
     * Renders each ResourceAction as its label plus its data value, using the action_list_item
     * layout.
     */
    public class EmployeeActionAdapter extends ArrayAdapter<ResourceAction> {
        EmployeeActionAdapter() {
            // Backing ArrayAdapter with the actions list gives it a count equal to actions.size().
            super(thiscontext, R.layout.action_list_item, actions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResourceAction action = actions.get(position);
            // Inflates a fresh row on every call instead of reusing convertView.
            View row = getActivity().getLayoutInflater().inflate(R.layout.action_list_item, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(action.getLabel());
            TextView data = (TextView) row.findViewById(R.id.data);
            data.setText(action.getData());
            return (row);
        }
    }

}
