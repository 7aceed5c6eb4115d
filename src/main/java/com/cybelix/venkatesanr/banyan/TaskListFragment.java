/*
 * Shows the rows of the tasklist table grouped under project-name headers, and lets the user
 * filter them by task text or open one. onCreateView reads every row ordered by projectName,
 * builds a list of Task items with a header item wherever the project changes, and gives it to
 * CustomAdapter. A SimpleCursorAdapter over the same cursor is kept in taskdetailadapter. Typing
 * in the filter field swaps it into the list and runs its FilterQueryProvider against the shared
 * db. A task click and the add button both start MainActivity with a FRAGMENT_ID extra and finish
 * the current activity.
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

public class TaskListFragment extends Fragment implements AdapterView.OnItemClickListener {

    public View rootView;

    public ListView taskdetaillist;

    /**
     * Shared by onCreateView, the filter query provider and onItemClick; onItemClick replaces it
     * with a new connection from its own DatabaseHelper.
     */
    public SQLiteDatabase db;
    /**
     * Backs taskdetailadapter and is also walked once to build the grouped list; onItemClick
     * reassigns it to its lookup result.
     */
    public Cursor cursor;
    public View taskdetailtitle;
    public ListAdapter taskdetailadapter;

    /**
     * Key under which onItemClick passes the chosen task's _id to MainActivity.
     */
    private static final String TASK_ID_EXTRA = "TASK_ID";

    /**
     * Reported to MainActivity.onSectionAttached from onAttach.
     */
    public int sectionNumber = 4;


    public TaskListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        AdView adView = (AdView)getActivity().findViewById(R.id.adView);
        // The ad view lives in the host activity's layout, so the lookup needs an attached
        // activity; it is hidden while this list shows.
        adView.setVisibility(View.INVISIBLE);
        rootView = inflater.inflate(
                R.layout.fragment_tasklist, container, false);

        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        // Ordering by projectName keeps each project's rows adjacent, which the header loop below
        // relies on, since it compares each row only with the one before it.
        cursor = db.rawQuery("SELECT * FROM tasklist order by projectName",null);

        int []taskTo = {R.id.taskdetail};

        String [] from = {"taskDetail"};
        // Maps the taskDetail column to R.id.taskdetail; this adapter is only shown once the user
        // types a filter.
        taskdetailadapter = new SimpleCursorAdapter(getActivity(),R.layout.fragment_tasklist_listview, cursor, from, taskTo,0);


        taskdetaillist = (ListView) rootView.findViewById(R.id.list);
        int idColumnIndex = cursor.getColumnIndex("_id");
        int ProjectNameColumnIndex = cursor.getColumnIndex("projectName");
        int TaskDetailColumnIndex = cursor.getColumnIndex("taskDetail");
        ArrayList<Task> mList = new ArrayList();
        int pos = 0;
        // Insert a header row whenever the project name changes
        while (cursor.moveToNext()) {
            boolean isSection =false;
            int currentId = cursor.getInt(idColumnIndex);
            String currentProjectName = cursor.getString(ProjectNameColumnIndex);
            String currentTaskDetail = cursor.getString(TaskDetailColumnIndex);
            // Example: rows with projects A, A, B give header A, task, task, header B, task, so
            // five items for three rows.
            if (pos == 0) {
                isSection = true;
            } else {
                // Step back one row to read the previous project name. The cursor must be moved
                // forward again below, or the loop would re-read the same row forever.
                cursor.moveToPrevious();
                String previousProjectName = cursor.getString(ProjectNameColumnIndex);
                if (!previousProjectName.equals(currentProjectName)){
                    isSection = true;
                }
                cursor.moveToNext();
            }


            if (isSection) {
                // A header reuses the id of its project's first task and has a null taskDetail;
                // CustomAdapter disables it, so it never reaches onItemClick.
                Task task = new Task(currentId, currentProjectName,null,isSection);
                mList.add(task);
            }
            Task task = new Task(currentId, currentProjectName, currentTaskDetail,false);
            mList.add(task);
            pos++;
        }

        CustomAdapter customAdapter = new CustomAdapter(getActivity(), mList);
        // The list's adapter changes several times below; the grouped adapter is set again at the
        // end so it is the one first shown.
        taskdetaillist.setAdapter(customAdapter);
        taskdetaillist.setOnItemClickListener(this);

        ImageButton btnAddTask = (ImageButton) rootView.findViewById(R.id.adddonebutton);
        EditText filterEditText = (EditText) rootView.findViewById(R.id.filterText);

        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                ListView av = (ListView)rootView.findViewById(R.id.list);
                // Every text change puts the cursor adapter in place of the grouped one, so once
                // the user types, the list is flat with no headers.
                taskdetaillist.setAdapter(taskdetailadapter);
                SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter) av.getAdapter();
                // Filtering runs the provider's query and swaps the new cursor into the adapter;
                // both this and afterTextChanged do it, so each edit issues two filter requests.
                cursorAdapter.getFilter().filter(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
                ListView av = (ListView)rootView.findViewById(R.id.list);
                taskdetaillist.setAdapter(taskdetailadapter);
                SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter) av.getAdapter();
                cursorAdapter.getFilter().filter(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

        });

        // Installed here only so the next line can get it back through getAdapter and attach the
        // query provider.
        taskdetaillist.setAdapter(taskdetailadapter);

        SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter)((ListView) rootView.findViewById(R.id.list)).getAdapter();
        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider(){
            @Override
            public Cursor runQuery(CharSequence constraint) {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("tasklist");
                // One string naming two columns; it is placed into the SELECT list as written.
                String [] columns = {"tasklist.taskDetail,tasklist._ID"};

                Cursor cursor = null;
                // A null or empty constraint, as when the field is cleared, returns all rows,
                // unordered.
                if (constraint != null && constraint.length() != 0) {

                    // Example: typing bug gives %bug%, matching any taskDetail containing bug; a
                    // typed % or _ also acts as a LIKE wildcard.
                    String filter = "%" + constraint.toString() + "%";

                    cursor = db.query(
                            "tasklist", // The table to query
                            columns, // The columns to return
                            "taskDetail like ? ", // The columns for the WHERE clause
                            new String[]{filter}, // The values for the WHERE clause
                            null, // don't group the rows
                            null, // don't filter by row groups
                            null, // sort order
                            null // limit
                    );

                }
                else {
                    cursor = qb.query(db, columns, null, null,
                            null, null, null, null);
                }

                return cursor;
            }
        }
        );

        btnAddTask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("FRAGMENT_ID", 31);
                startActivity(intent);
                // Finishing the current activity means Back does not return to this list.
                getActivity().finish();
            }
        });
        // Restores the grouped view; the cursor adapter keeps its query provider and is swapped in
        // again on the first text change.
        taskdetaillist.setAdapter(customAdapter);
        taskdetaillist.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        db = dbHelper.getWritableDatabase();
        // id is the Task id from CustomAdapter, or the row id when the filtered cursor adapter is
        // showing. The pattern matches any _id whose text contains it, e.g. 3 matches 3, 13 and
        // 30, and the first row returned is the one passed on.
        cursor = db.rawQuery("SELECT _id FROM tasklist WHERE _id LIKE ?", new String[]{"%" + id + "%"});
        cursor.moveToFirst();
        Intent intent = new Intent(getActivity(), MainActivity.class);

        intent.putExtra(TASK_ID_EXTRA, cursor.getInt(cursor.getColumnIndex("_id")));
        cursor.close();
        // The extras carry both the task id and a screen number for MainActivity to read.
        intent.putExtra("FRAGMENT_ID", 30);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The cast means this fragment can only be attached to a MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(sectionNumber);
    }

    /**
     * Only action_about is handled here: it shows an About dialog, and the result still comes from
     * the superclass for every item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.action_about) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("About Project OnGo - Version 1.0");
            alertDialog.setMessage("Project OnGo is a project management support tool. It allows the user to configure Projects, Tasks, Role" +
                    "and Resources. Resources could be assigned to Tasks and the project's progress could be tracked. Metrics module provides high level" +
                    "performance indicators of the project");

            // The empty listener means OK only dismisses the dialog.
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }

        return (super.onOptionsItemSelected(item));

    }

    /**
     * One row of the grouped list: a project header when mIsSeparator is true (mTaskDetail null),
     * otherwise a task with its project name.
     */
    public class Task {
        public int mId;
        public String mProjectName;
        public String mTaskDetail;
        public boolean mIsSeparator;

        public Task(int id,
                    String projectName,
                    String taskDetail,
                    boolean isSeparator) {

            mId = id;
            mProjectName = projectName;
            mTaskDetail = taskDetail;
            mIsSeparator = isSeparator;
        }

        public void setId(int mId) {
            this.mId = mId;
        }

        public int getId() {
            return mId;
        }

        public void setProjectName(String mProjectName) {
            this.mProjectName = mProjectName;
        }

        public void setTaskDetail(String mTaskDetail) {
            this.mTaskDetail = mTaskDetail;
        }

        public void setIsSection(boolean mIsSeparator) {
            this.mIsSeparator = mIsSeparator;
        }
    }

    /**
     * Renders Task items with two view types, project headers and task rows, each from its own
     * layout.
     */
    public class CustomAdapter extends BaseAdapter {
        private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;
        private static final int ITEM_VIEW_TYPE_REGULAR = 1;
        private static final int ITEM_VIEW_TYPE_COUNT = 2;

        private Context mContext;
        private ArrayList<Task> mList;

        public CustomAdapter(Context context, ArrayList list) {
            this.mContext = context;
            // Keeps the caller's list itself; changes to it show up after the list view next asks
            // for data.
            this.mList = list;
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
            // Headers return their first task's id, so ids are not unique across positions.
            return mList.get(position).getId();
        }

        @Override
        public int getViewTypeCount() {
            // Must stay above every value getItemViewType returns, here 0 and 1, or the list
            // view's view recycling breaks.
            return ITEM_VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            boolean isSection = mList.get(position).mIsSeparator;
            return isSection? ITEM_VIEW_TYPE_SEPARATOR: ITEM_VIEW_TYPE_REGULAR;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers are not clickable, so onItemClick only fires for task rows.
            return (getItemViewType(position) != ITEM_VIEW_TYPE_SEPARATOR);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Task item = mList.get(position);
            int type = getItemViewType(position);

            // The passed-in view is never reused; each call inflates a new row, with no parent,
            // from the layout matching its type.
            LayoutInflater inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == ITEM_VIEW_TYPE_SEPARATOR) {
                view = inflator.inflate(R.layout.fragment_listheader, null);

                TextView separator = (TextView)view.findViewById(R.id.separator);
                separator.setText(item.mProjectName);
            } else {
                view = inflator.inflate(R.layout.fragment_tasklist_listview, null);

                TextView textView = (TextView)view.findViewById(R.id.taskdetail);
                textView.setText(item.mTaskDetail);
            }
            return view;
        }
    }
}
