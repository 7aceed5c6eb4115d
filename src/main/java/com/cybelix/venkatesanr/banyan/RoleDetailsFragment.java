/*
 * Shows one role row from the roleconfig table, picked by the ROLE_ID intent extra, and lets the
 * user delete it. onCreateView loads the row into three labels and wires the delete button to
 * deleteRole. deleteRole first looks for employee rows whose title equals the shown role name. If
 * any exist, only a warning is shown; otherwise a confirm dialog deletes the row and reopens
 * MainActivity on the role list.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

public class RoleDetailsFragment extends Fragment {
    /**
     * Reported to MainActivity in onAttach; RoleListFragment opens this screen by sending
     * FRAGMENT_ID 80.
     */
    public int sectionNumber = 80;
    private CharSequence mTitle = "Role Details";
    public View rootView;
    /**
     * Read from the launching intent; when the extra is absent it is 0 and the lookup below runs
     * with _id 0.
     */
    public int roleID;
    public SQLiteDatabase db;
    /**
     * These stay null unless exactly one row matched, and deleteRole uses roleText being null to
     * mean no role is shown.
     */
    public TextView roleText,avgMonthlyCostText,hourlyRateText;
    private ImageButton deleteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The ad view belongs to the host activity's layout, not to this fragment's view, so it is
        // found through getActivity(); the role list screen hides it again.
        AdView adView = (AdView)getActivity().findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);

        rootView = inflater.inflate(R.layout.fragment_roledetails, container, false);
        roleID = getActivity().getIntent().getIntExtra("ROLE_ID", 0);

        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * from roleconfig WHERE _id = ?", new String[]{"" + roleID});

        // Any count other than 1, including 0 for an unknown id, leaves the labels empty and
        // unset.
        if (cursor.getCount() == 1)
        {
            cursor.moveToFirst();
            roleText = (TextView) rootView.findViewById(R.id.roleinroledetails);
            roleText.setText(cursor.getString(cursor.getColumnIndex("role")));
            avgMonthlyCostText = (TextView) rootView.findViewById(R.id.avgmonthlycostinroledetails);
            avgMonthlyCostText.setText(cursor.getString(cursor.getColumnIndex("avgmonthlycost")));
            hourlyRateText = (TextView) rootView.findViewById(R.id.hourlyrateinroledetails);
            hourlyRateText.setText(cursor.getString(cursor.getColumnIndex("hourlyrate")));
        }
        // Values have already been copied into the labels, so the cursor is not needed after this.
        cursor.close();

        deleteButton = (ImageButton)rootView.findViewById(R.id.deletebuttoninroledetails);

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                deleteRole();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be MainActivity; any other activity causes a
        // ClassCastException here.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(sectionNumber);
    }

    /**
     * The check links roles to employees by the role's display name, not by its _id, so it uses
     * the text loaded in onCreateView.
     */
    public void deleteRole()
    {
        // No role is shown when its row was not found, so there is nothing to delete.
        if (roleText == null) return;
        SQLiteDatabase db;
        db = new DatabaseHelper(getActivity()).getWritableDatabase();

        Cursor cursorAssignList = db.rawQuery("SELECT * FROM employee WHERE title =? ",
                new String[]{""+roleText.getText().toString()});

        if (cursorAssignList.getCount()>0)
        {
            // A one-button alert whose OK listener does nothing, so pressing it only dismisses the
            // dialog and the role stays.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Delete Alert");
            alertDialog.setMessage("This role has been assigned to resources. Remove those resources before deleting this role.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
            alertDialog.show();
        }
        else
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Delete Alert");
            alertDialog.setMessage("Are you sure you want to delete the role?");
            // A null listener makes Cancel just dismiss the dialog with no delete.
            alertDialog.setNegativeButton(android.R.string.cancel, null);
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int arg1)
                {
                    SQLiteDatabase db;
                    db = new DatabaseHelper(getActivity()).getWritableDatabase();

                    try
                    {
                        // roleID is an int, so concatenating it yields only a numeric literal.
                        db.execSQL("DELETE FROM roleconfig WHERE _id = " + roleID);

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // 8 is RoleListFragment's section number; finishing this activity keeps
                        // Back from returning to the deleted role.
                        intent.putExtra("FRAGMENT_ID", 8);
                        startActivity(intent);
                        getActivity().finish();
                    }
                    catch (Exception e) {}
                }
            });
            alertDialog.show();
        }
        // The dialogs do not read this cursor, so it can be closed as soon as they are shown.
        cursorAssignList.close();
    }
}
