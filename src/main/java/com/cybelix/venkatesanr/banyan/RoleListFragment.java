/*
 * Lists the roles from roleconfig, grouped under header rows by the first word of each role name.
 * It also offers a search box, an add button and tap-to-open details. onCreateView reads roles
 * with duplicate names collapsed by "group by role" and builds a Role list with separator items.
 * That list is shown through CustomAdapter. Typing in the search box swaps the ListView over to a
 * SimpleCursorAdapter, whose FilterQueryProvider runs the LIKE queries, so the sections disappear
 * while filtering. A tap passes the item's id to MainActivity as ROLE_ID with FRAGMENT_ID 80. The
 * add button sends FRAGMENT_ID 81.
 */
package com.cybelix.venkatesanr.banyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class RoleListFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Reported to MainActivity in onAttach; RoleDetailsFragment returns here by sending
     * FRAGMENT_ID 8.
     */
    public int sectionNumber = 8;
    public View roleView,rootView;
    public ListView rolelist;

    public SQLiteDatabase db;
    /**
     * Plain cursor adapter showing only the role column; it is the adapter that filtering works
     * through.
     */
    public ListAdapter rolelistadapter;
    public Cursor cursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        AdView adView = (AdView)getActivity().findViewById(R.id.adView);
        adView.setVisibility(View.INVISIBLE);

        rootView = inflater.inflate(R.layout.fragment_rolelist, container, false);
        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        // The same cursor feeds both rolelistadapter and the loop below, and the loop leaves it
        // positioned past the last row.
        cursor = db.rawQuery("SELECT * FROM roleconfig group by role", null);

        rolelistadapter = new SimpleCursorAdapter(getActivity(),R.layout.fragment_rolelist_listview,cursor,new String[]{"role"},new int[]{R.id.roleinrolelist},0);

        int idColumn = cursor.getColumnIndex("_id");
        int roleColumn = cursor.getColumnIndex("role");
        int avgmonthlycostColumn = cursor.getColumnIndex("avgmonthlycost");
        int hourlyrateColumn = cursor.getColumnIndex("hourlyrate");
        ArrayList mList = new ArrayList<Role>();
        int listPosition = 0;

        // Headers are decided by comparing each row with the one before it. Example: "Senior
        // Developer", "Senior Tester", "Test Lead" in that order give header "Senior", both Senior
        // roles, header "Test", then "Test Lead". Roles sharing a first word get one header only
        // when the cursor returns them next to each other.
        while(cursor.moveToNext())
        {
            boolean issection = false;
            int _id = cursor.getInt(idColumn);
            String role = cursor.getString(roleColumn);
            int monthlycost = cursor.getInt(avgmonthlycostColumn);
            int hrate = cursor.getInt(hourlyrateColumn);

            String firstword = null;
            if (listPosition == 0)
            {
                // A role with no space keeps its whole name as the first word, e.g. "Architect".
                firstword = role.split(" ")[0];
                issection = true;
            }
            else
            {
                // Start a new section when the first word differs from the previous role's
                cursor.moveToPrevious();
                String previousRole = cursor.getString(roleColumn);
                firstword = role.split(" ")[0];
                String previousFirstWord = previousRole.split(" ")[0];

                if(firstword.equals(previousFirstWord))
                {
                    issection = false;
                }
                else
                {
                    issection = true;
                }

                // Moving forward again restores the current row; without it the loop's moveToNext
                // would land on this same row again and never finish.
                cursor.moveToNext();
            }

            if (issection == true)
            {
                // The header takes the _id of the role that follows it, with zero costs; isEnabled
                // keeps it from being clicked.
                Role headerItem = new Role(_id,firstword,0,0,issection);
                mList.add(headerItem);
            }

            Role roleItem = new Role(_id,role,monthlycost,hrate,false);
            mList.add(roleItem);

            listPosition++;
        }

        CustomAdapter customAdapter = new CustomAdapter(getActivity(),mList);

        rolelist = (ListView)rootView.findViewById(R.id.list);
        rolelist.setAdapter(customAdapter);
        rolelist.setOnItemClickListener(this);

        ImageButton btnAddRole = (ImageButton)rootView.findViewById(R.id.adddonebutton);
        EditText inputSearchdone = (EditText)rootView.findViewById(R.id.filterText);

        inputSearchdone.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                ListView av = (ListView)rootView.findViewById(R.id.list);
                // The search box switches the list to the cursor adapter before filtering, so from
                // the first keystroke on, rows are plain role names without headers.
                rolelist.setAdapter(rolelistadapter);
                SimpleCursorAdapter filteradapter = (SimpleCursorAdapter)av.getAdapter();
                filteradapter.getFilter().filter(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                ListView av = (ListView)rootView.findViewById(R.id.list);
                rolelist.setAdapter(rolelistadapter);
                SimpleCursorAdapter filteradapter = (SimpleCursorAdapter)av.getAdapter();
                filteradapter.getFilter().filter(arg0.toString());
            }
        });

        // The cursor adapter is set briefly only to reach it through the ListView and attach the
        // query provider. The custom adapter is put back further down.
        rolelist.setAdapter(rolelistadapter);
        SimpleCursorAdapter filteradapter = (SimpleCursorAdapter)((ListView)rootView.findViewById(R.id.list)).getAdapter();

        filteradapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence cs) {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("roleconfig");
                Cursor resultCursor;
                // A single string holding the whole comma-separated column list, used as the
                // select list as it stands.
                String[] sFieldList = { "roleconfig.role,roleconfig.avgmonthlycost,roleconfig.hourlyrate,roleconfig._ID" };

                // An empty box returns every roleconfig row, so clearing the search restores the
                // full, ungrouped list.
                if ((cs == null) || (cs.length() == 0)) {
                    resultCursor = builder.query(db, sFieldList, null,null, null, null, null, null);
                }
                else
                {
                    // Match on role first, then fall back to monthly cost, then hourly rate
                    String pattern = "%" + cs.toString() + "%";
                    // Example: typing "50" searches "%50%" in role names; only if none match does
                    // it try avgmonthlycost, and then hourlyrate.
                    resultCursor = db.query("roleconfig", sFieldList,"role like ? ",new String[] { pattern }, null, null, null, null);

                    if (resultCursor.getCount() == 0) {
                        // Each empty cursor is closed before it is replaced, so only the returned
                        // cursor stays open.
                        resultCursor.close();
                        resultCursor = db.query("roleconfig", sFieldList,"avgmonthlycost like ? ",new String[] { pattern }, null, null, null, null);
                    }

                    if (resultCursor.getCount() == 0) {
                        resultCursor.close();
                        resultCursor = db.query("roleconfig", sFieldList,"hourlyrate like ? ",new String[] { pattern }, null, null, null, null);
                    }
                }
                return resultCursor;
            }
        });

        btnAddRole.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // 81 is the FRAGMENT_ID that MainActivity is sent for adding a role; this activity
                // is finished before it opens.
                intent.putExtra("FRAGMENT_ID", 81);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // The sectioned list is what shows until the user types in the search box.
        rolelist.setAdapter(customAdapter);
        rolelist.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        db = dbHelper.getWritableDatabase();
        cursor = db.rawQuery("SELECT _id FROM roleconfig WHERE _id LIKE ?", new String[]{"%"+id+"%"});

        cursor.moveToFirst();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // The id read from this lookup, not the raw adapter id, is what RoleDetailsFragment
        // receives as ROLE_ID.
        intent.putExtra("ROLE_ID", cursor.getInt(cursor.getColumnIndex("_id")));
        cursor.close();
        intent.putExtra("FRAGMENT_ID", 80);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(sectionNumber);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemid = item.getItemId();
        // Shows an about dialog for the about menu item, then still returns the superclass result
        // for every item.
        if (itemid == R.id.action_about)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("About Project OnGo - Version 1.0");
            alertDialog.setMessage("Project OnGo is a project management support tool. It allows the user to configure Projects, Tasks, Roleand Resources. Resources could be assigned to Tasks and the project's progress could be tracked. Metrics module provides high levelperformance indicators of the project");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the Role list with two row kinds: separator headers and regular role rows, told apart
     * by mIsSeparator.
     */
    public class CustomAdapter extends BaseAdapter
    {

        private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;
        private static final int ITEM_VIEW_TYPE_REGULAR = 1;
        /**
         * Must equal the number of view types so the ListView keeps separate recycled views per
         * type.
         */
        private static final int ITEM_VIEW_TYPE_COUNT = 2;

        private Context mContext;
        private ArrayList<Role> mList;

        public CustomAdapter(Context context, ArrayList list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mList.get(position).getId();
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position)
        {
            boolean issection = mList.get(position).mIsSeparator;
            if (issection == true)
            {
                return ITEM_VIEW_TYPE_SEPARATOR;
            }
            else
            {
                return ITEM_VIEW_TYPE_REGULAR;
            }
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Disabling separators means taps on headers never reach onItemClick.
            return getItemViewType(position) != ITEM_VIEW_TYPE_SEPARATOR;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Role curRole = mList.get(position);

            int type = getItemViewType(position);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (type == ITEM_VIEW_TYPE_SEPARATOR)
            {
                View separatorLayout = inflater.inflate(R.layout.fragment_listheader, null);
                TextView separatorView = (TextView) separatorLayout.findViewById(R.id.separator);
                separatorView.setText(curRole.mRole);
                return separatorLayout;
            }
            else
            {
                View regulerLayout = inflater.inflate(R.layout.fragment_rolelist_listview, null);
                TextView roleView = (TextView) regulerLayout.findViewById(R.id.roleinrolelist);
                roleView.setText(curRole.mRole);
                return regulerLayout;
            }
        }
    }

    /**
     * Item for CustomAdapter: header items hold the first word with zero costs; role items hold a
     * row's values.
     */
    public class Role
    {
        public int mId;
        public String mRole;
        public int mMonthlyCost;
        public int mHourlyRate;
        public boolean mIsSeparator;

        public Role(int id, String role, int monthlycost, int hrate, boolean isSeparator) {
            mId = id;
            mRole = role;
            mMonthlyCost = monthlycost;
            mHourlyRate = hrate;
            mIsSeparator= isSeparator;
        }

        public void setId(int id) {
            mId = id;
        }
        public int getId() {
            return mId;
        }

        public void setRole(String mrole) {
            mRole = mrole;
        }
        public void setMonthlyCost(int mmonthlycost) {
            mMonthlyCost = mmonthlycost;
        }
        public void setHourlyRate(int mhrate) {
            mHourlyRate= mhrate;
        }

        public void setIsSection(boolean isSeparator) {
            mIsSeparator = isSeparator;
        }
    }
}
