/*
 * Builds the assignment screen from the assignmentlist table. One query, sorted by project, task,
 * employee and start date, is read through once to make a flat list of project headers, task
 * headers and employee rows, which the inner CustomAdapter shows. The same cursor also backs a
 * SimpleCursorAdapter that takes over the list as soon as the filter box is edited, and it shows
 * matching rows without headers. The database handle opened in onCreateView stays in a field so
 * the filter queries and onItemClick can use it later. A row click looks up the assignment's _id
 * and starts MainActivity with FRAGMENT_ID 42 and that id.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists assignments grouped by project and task, showing the assigned employee.
 */

public class AssignmentListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The section number reported to the activity when attached.
     */
    public int sectionNumber = 5;
    /**
     * Inflated layout; the filter watcher finds the list through it again on each edit.
     */
    public View rootView;
    public ListView assignmentList;
    /**
     * Left open after onCreateView because the filter query provider and onItemClick run their
     * queries on it later.
     */
    public SQLiteDatabase db;
    /**
     * First holds the full sorted query, which feeds assignmentListAdapter and is also walked to
     * build the grouped entries; onItemClick later reuses the field for its own lookup cursor.
     */
    public Cursor cursor;
    /**
     * Flat adapter over cursor that shows only employeeName; the list shows it while filtering.
     */
    public ListAdapter assignmentListAdapter;

    public List<ResourceAction> actions;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The ad view belongs to the activity layout and keeps whatever visibility the last screen
        // gave it, so this screen hides it explicitly; the activity layout must contain
        // R.id.adView or this line throws.
        AdView mAdView = (AdView) this.getActivity().findViewById(R.id.adView);
        mAdView.setVisibility(View.INVISIBLE);

        rootView = inflater.inflate(
                R.layout.fragment_assignmentlist, container, false);

        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        // The sort order makes the grouping work: the loop below opens a header only when the
        // project or task differs from the previous row, so rows of one task must be adjacent.
        cursor = db.rawQuery("SELECT * FROM assignmentlist ORDER BY projectName, taskName, employeeName, startDate", null);

        // This adapter is not shown yet; it is installed on the list only when the filter text
        // changes.
        assignmentListAdapter = new SimpleCursorAdapter(this.getActivity(), R.layout.fragment_assignmentlist_listview,
                cursor, new String[] {"employeeName",}, new int[] {R.id.assignlistemployeename,}, 0);

        assignmentList = (ListView) rootView.findViewById(R.id.list);

        // Column indexes are looked up once, since the same cursor is then read row by row.
        final int idIndex = cursor.getColumnIndex("_id");
        final int projectNameIndex = cursor.getColumnIndex("projectName");
        final int taskNameIndex = cursor.getColumnIndex("taskName");
        final int employeeNameIndex = cursor.getColumnIndex("employeeName");
        final int startDateIndex = cursor.getColumnIndex("startDate");
        final int numDaysAssignedIndex = cursor.getColumnIndex("numDaysAssigned");

        ArrayList assignmentListArr = new ArrayList();
        int index = 0;
        // The cursor starts before the first row, so the first moveToNext lands on row 0. Example:
        // rows (P1,T1,Ann), (P1,T1,Bob), (P1,T2,Cy), (P2,T2,Dee) give P1 header, T1 header, Ann,
        // Bob, T2 header, Cy, P2 header, T2 header, Dee.
        while(cursor.moveToNext()) {

            boolean sectionBreak = false;
            int sectionBreakTask = 0;

            final int _id = cursor.getInt(idIndex);
            final String projectName = cursor.getString(projectNameIndex);
            final String taskName = cursor.getString(taskNameIndex);
            final String employeeName = cursor.getString(employeeNameIndex);
            final String startDate = cursor.getString(startDateIndex);
            final String numDaysAssigned =  cursor.getString(numDaysAssignedIndex);

            //Check if section needs split
            if (index == 0) {
                // The first row has nothing to compare with, so it always opens both a project and
                // a task header.
                sectionBreak = true;
                sectionBreakTask = CustomAdapter.ITEM_VIEW_TYPE_SEPARATOR_TASK;
            }
            else {
                // Steps back to read the previous row's names; the step forward below must follow,
                // or the loop's moveToNext would land on this same row again and never finish.
                cursor.moveToPrevious();
                final String previousProjectName = cursor.getString(projectNameIndex);
                final String previousTaskName = cursor.getString(taskNameIndex);

                if (!previousProjectName.equals(projectName)) {
                    sectionBreak = true;
                }

                // A new project always starts a new task header, even when its first task is
                // named like the previous row's task.
                if (sectionBreak || !previousTaskName.equals(taskName)) {
                    sectionBreakTask = CustomAdapter.ITEM_VIEW_TYPE_SEPARATOR_TASK;
                }

                //Set it to original position
                cursor.moveToNext();
            }

            if (sectionBreak) {
                // Project headers carry only the project name, plus the _id of the row they
                // precede.
                final Assignment assignmentRecord = new Assignment(_id, projectName, null, null, null, null, sectionBreak, 0);
                assignmentListArr.add(assignmentRecord);
            }

            // The flag must equal CustomAdapter.ITEM_VIEW_TYPE_SEPARATOR_TASK for the entry to
            // be drawn as a task header.
            if (sectionBreakTask == CustomAdapter.ITEM_VIEW_TYPE_SEPARATOR_TASK) {
                // Task headers reuse the row's _id as well, so clicking one reports the id of the
                // first assignment under it.
                Assignment assignmentRecord = new Assignment(_id, null, taskName, null, null, null, false, sectionBreakTask);
                assignmentListArr.add(assignmentRecord);
            }

            // Every database row yields exactly one employee entry, placed after any headers it
            // opened.
            Assignment assignmentRecord = new Assignment(_id, projectName, taskName, employeeName, startDate, numDaysAssigned, false, 0);
            assignmentListArr.add(assignmentRecord);

            index++;
        }

        // CustomAdapter takes the entries in the order built above and works out each one's view
        // type from its flags.
        final CustomAdapter adapter = new CustomAdapter(getActivity(), assignmentListArr);

        assignmentList.setAdapter(adapter);
        assignmentList.setOnItemClickListener(this);

        // Each edit installs the flat cursor adapter and filters it, so headers disappear; the
        // grouped list does not come back, and clearing the text lists every row flat through the
        // empty-constraint branch of runQuery.
        final EditText filterEditText = (EditText) rootView.findViewById(R.id.filterText);

        // Add Text Change Listener to EditText
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nop
            }

            // Finds the same ListView as assignmentList through rootView, so the adapter just set
            // is the one cast below.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // set a listener
                ListView av = (ListView)rootView.findViewById(R.id.list);
                assignmentList.setAdapter(assignmentListAdapter);
                SimpleCursorAdapter sca = (SimpleCursorAdapter) av.getAdapter();
                sca.getFilter().filter(s.toString());
            }

            // Repeats the swap and filter of onTextChanged, so each edit requests filtering twice.
            @Override
            public void afterTextChanged(Editable s) {
                // set a listener
                ListView av = (ListView)rootView.findViewById(R.id.list);
                assignmentList.setAdapter(assignmentListAdapter);
                SimpleCursorAdapter sca = (SimpleCursorAdapter) av.getAdapter();
                sca.getFilter().filter(s.toString());
            }


        });

        // The cursor adapter is installed for a moment so the cast on the next line finds a
        // SimpleCursorAdapter; the grouped adapter is put back further down.
        assignmentList.setAdapter(assignmentListAdapter);

        final SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter) ((ListView) rootView.findViewById(R.id.list)).getAdapter();

        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            // Runs for each filter request and returns the cursor the flat adapter shows.
            // Non-empty text is matched as a substring, one column at a time: projectName,
            // employeeName, taskName, numDaysAssigned, then startDate. A later column is tried
            // only when every earlier one matched nothing, so the first column with any match
            // wins. Example: typing "ann" with no project containing it but an employee named Anna
            // returns Anna's rows.
            public Cursor runQuery(CharSequence constraint) {
                Cursor filteredCursor = null;

                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("assignmentlist");

                // The six columns are joined into one string, which becomes the whole select list.
                String[] sqlSelect = { "assignmentlist.projectName,"
                        + "assignmentlist.employeeName,"
                        + "assignmentlist.taskName,"
                        + "assignmentlist.startDate,"
                        + "assignmentlist.numDaysAssigned,"
                        + "assignmentlist._ID" }; //Field names

                // With no text, the whole table is returned, without the ORDER BY that the grouped
                // list's query uses.
                if (constraint == null || constraint.length() == 0)
                {
                    filteredCursor = qb.query(db, sqlSelect, null, null, null, null, null, null);
                }
                else
                {
                    // The % on both sides lets LIKE match the text anywhere in the column; the
                    // text goes in as a bound argument, not into the SQL string.
                    String value = "%" + constraint.toString() + "%";
                    filteredCursor = db.query("assignmentlist", sqlSelect,
                            "projectName like ? ", new String[] { value },
                            null, null, null, null); //No Grouping, No having, No order by

                    if (filteredCursor.getCount() == 0) {
                        // Each empty cursor is closed before the next query replaces it.
                        filteredCursor.close();
                        filteredCursor = db.query("assignmentlist", sqlSelect,
                                "employeeName like ? ", new String[]{value},
                                null, null, null, null); //No Grouping, No having, No order by
                    }

                    //If the cursor count is 0, try for a different column
                    if (filteredCursor.getCount() == 0) {
                        filteredCursor.close();
                        filteredCursor = db.query("assignmentlist", sqlSelect,
                                "taskName like ? ", new String[]{value},
                                null, null, null, null); //No Grouping, No having, No order by
                    }
                    if (filteredCursor.getCount() == 0) {
                        filteredCursor.close();
                        filteredCursor = db.query("assignmentlist", sqlSelect,
                                "numDaysAssigned like ? ", new String[]{value},
                                null, null, null, null); //No Grouping, No having, No order by
                    }
                    if (filteredCursor.getCount() == 0) {
                        filteredCursor.close();
                        filteredCursor = db.query("assignmentlist", sqlSelect,
                                "startDate like ? ", new String[]{value},
                                null, null, null, null); //No Grouping, No having, No order by
                    }
                }
                return filteredCursor;
            }
        });

        // The grouped adapter is what the list shows until the filter text changes; the same click
        // listener serves both adapters.
        assignmentList.setAdapter(adapter);
        assignmentList.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                sectionNumber);
    }

    /**
     * Turns the prepared list into three kinds of rows: project header, task header and employee
     * row. Each entry's kind is already fixed by its flags, so the adapter only maps flags to view
     * types and layouts.
     */
    public class CustomAdapter extends BaseAdapter {

        private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;
        private static final int ITEM_VIEW_TYPE_REGULAR = 1;
        private static final int ITEM_VIEW_TYPE_SEPARATOR_TASK = 2;
        private static final int ITEM_VIEW_TYPE_COUNT = 3;

        private Context mContext;
        private ArrayList<Assignment> mList;

        public CustomAdapter(Context context, ArrayList mList) {
            this.mContext = context;
            this.mList = mList;
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            // Returns the database _id that the ListView passes to onItemClick; header entries
            // report the id of the row they precede.
            return mList.get(position).getId();
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // The task flag is checked first and must equal ITEM_VIEW_TYPE_SEPARATOR_TASK (2);
            // otherwise the project flag gives 0, and an entry with neither flag is a regular row,
            // 1. All three stay below the count of 3 from getViewTypeCount.
            boolean sectionFlag = mList.get(position).mIsSeparator;
            final int separatorFlagTask = mList.get(position).mIsSeparatorTask;
            return (separatorFlagTask == ITEM_VIEW_TYPE_SEPARATOR_TASK) ? ITEM_VIEW_TYPE_SEPARATOR_TASK : (sectionFlag ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_REGULAR);
        }

        @Override
        public boolean isEnabled(int position) {
            // Only project headers are disabled; task headers remain clickable.
            return getItemViewType(position) != ITEM_VIEW_TYPE_SEPARATOR;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on each call for the entry's type; convertView is not used.
            View view = null;
            Assignment assignmentRecord = mList.get(position);

            final int type = getItemViewType(position);

            final LayoutInflater inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (type == ITEM_VIEW_TYPE_SEPARATOR) {
                view = inflater.inflate(R.layout.fragment_listheader, null);
                final TextView separatorView = (TextView) view.findViewById(R.id.separator);
                separatorView.setText(assignmentRecord.mProjectName);

            }
            else if(type == ITEM_VIEW_TYPE_SEPARATOR_TASK) {
                view = inflater.inflate(R.layout.fragment_listsubheader, null);
                final TextView separatorView = (TextView) view.findViewById(R.id.subheaderseparator);
                separatorView.setText(assignmentRecord.mTaskName);
            }
            else {
                // Regular rows use the same layout and text id as the flat cursor adapter, so an
                // employee row looks the same with or without filtering.
                view = inflater.inflate(R.layout.fragment_assignmentlist_listview, null);
                final TextView employeeNameView = (TextView) view.findViewById(R.id.assignlistemployeename);
                employeeNameView.setText(assignmentRecord.mEmployeeName);
            }
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The id comes from getItemId, or from the cursor adapter while filtering; the query
        // matches it as a substring of _id and passes on the _id of the first row returned.
        cursor = db.rawQuery("SELECT _id FROM assignmentlist WHERE _id LIKE ?", new String[]
                {"%" + id + "%"});

        // The read below assumes at least one row matched.
        cursor.moveToFirst();

        final Intent assignmentsListIntent = new Intent(getActivity(), MainActivity.class);
        assignmentsListIntent.putExtra("FRAGMENT_ID", 42);
        assignmentsListIntent.putExtra("ASSIGNMENT_ID", cursor.getInt(cursor.getColumnIndex("_id")));
        // Closed once its value is read, before the activity starts.
        cursor.close();
        startActivity(assignmentsListIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Only the About item is handled here; every item, handled or not, still goes on to the
        // superclass.
        if (id == R.id.action_about) {

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

            // Setting Dialog Title
            alertDialog.setTitle("About Project OnGo - Version 1.0");

            // Setting Dialog Message
            alertDialog.setMessage("Project OnGo is a project management support tool. It allows the user to configure Projects, Tasks, Role" +
                    "and Resources. Resources could be assigned to Tasks and the project's progress could be tracked. Metrics module provides high level" +
                    "performance indicators of the project");

            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                // AlertDialog closes itself when a button is pressed, so this listener has nothing
                // to do.
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });

            // Showing the Alert Message
            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One entry of the grouped list. A project header sets only mProjectName and mIsSeparator; a
     * task header sets only mTaskName and mIsSeparatorTask to 2; an employee row sets every data
     * field and leaves both flags off. All three kinds carry an id.
     */
    public class Assignment {
        public int mId;
        public String mProjectName;
        public String mTaskName;
        public String mEmployeeName;
        public String mStartDate;
        public String mNumDaysAssigned;
        public boolean mIsSeparator; //To check if it is a project break
        public int mIsSeparatorTask; //To check if it is a task break

        public Assignment (final int id, final String projectName, final String taskName, final String employeeName,
                           final String startDate, final String numDaysAssigned, final boolean isSeparator, final int isSepartorTask) {
            mId = id;
            mProjectName = projectName;
            mTaskName = taskName;
            mEmployeeName = employeeName;
            mStartDate = startDate;
            mNumDaysAssigned = numDaysAssigned;
            mIsSeparator = isSeparator;
            mIsSeparatorTask = isSepartorTask;
        }

        public void setId(int id) {
            this.mId = id;
        }

        public int getId() {
            return mId;
        }

        public void setProjectName(String projectName) {
            this.mProjectName = projectName;
        }

        public void setTaskName(String taskName) {
            this.mTaskName = taskName;
        }

        public void setEmployeeName(String employeeName) {
            this.mEmployeeName = employeeName;
        }

        public void setStartDate(String startDate) {
            this.mStartDate = startDate;
        }

        public void setNumDaysAssigned(String numDaysAssigned) {
            this.mNumDaysAssigned = numDaysAssigned;
        }

        /**
         * Changes only the project flag; the task flag has no setter.
         */
        public void setIsSection(boolean isSection) {
            this.mIsSeparator = isSection;
        }
    }
}
