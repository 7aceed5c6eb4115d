/*
 * Lists all employees grouped by title, with a header row before each new title, and offers a text
 * filter and an add button. onCreateView walks one title-ordered query cursor to build Resource
 * entries for CustomAdapter, while a SimpleCursorAdapter over the same cursor serves the filtered
 * view. Typing in the filter box switches the list to that cursor adapter, whose
 * FilterQueryProvider searches first names, then last names, then titles. Tapping a row looks up
 * the employee _id and opens the details screen in MainActivity with FRAGMENT_ID 20.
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
import java.util.List;

public class ResourceListFragment extends Fragment implements AdapterView.OnItemClickListener {

    public View rootView;
    public int sectionNumber = 3;
    /**
     * Title-ordered employee cursor that both adapters start from; onItemClick later reassigns the
     * field to its lookup cursor.
     */
    public Cursor cursor;
    public SQLiteDatabase db;
    public ListView list;
    /**
     * Cursor-backed adapter that is shown only once filtering begins; before that, the grouped
     * CustomAdapter is on the list.
     */
    public ListAdapter resourceAdapter;
    public List<ResourceAction> actions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AdView adView = (AdView) getActivity().findViewById(R.id.adView);
        adView.setVisibility(View.INVISIBLE);

        rootView = inflater.inflate(R.layout.fragment_resourcelist, container, false);
        db = new DatabaseHelper(getActivity()).getWritableDatabase();

        // Ordering by title lets the loop below find group boundaries by comparing each row's
        // title with the previous row's.
        cursor = db.rawQuery("SELECT _id, title, firstName, lastName FROM employee order by title asc", null);
        resourceAdapter = new SimpleCursorAdapter(
                getActivity(),
                R.layout.fragment_resourcelist_listview,
                cursor,
                new String[]{"firstName", "lastName", "title"},
                new int[]{R.id.firstName, R.id.lastName, R.id.title},
                0
        );
        // Column indexes are looked up once and reused for every row.
        int idColumn = cursor.getColumnIndex("_id");
        int roleColumn = cursor.getColumnIndex("title");
        int fnColumn = cursor.getColumnIndex("firstName");
        int lnColumn = cursor.getColumnIndex("lastName");
        // Counts data rows visited; 0 marks the first row, which always starts a group.
        int position = 0;
        ArrayList arrayOfResource = new ArrayList();

        while (cursor.moveToNext()) {
            // To check for header
            boolean isSection = false;
            int id = cursor.getInt(idColumn);
            String role = cursor.getString(roleColumn);
            String firstName = cursor.getString(fnColumn);
            String lastName = cursor.getString(lnColumn);
            //code for separator
            if (position == 0) {
                isSection = true;
            } else {
                // Steps back one row to read the previous title, then forward again, so the loop's
                // next moveToNext continues from the right row.
                cursor.moveToPrevious();
                String roleCur = cursor.getString(roleColumn);

                if (!roleCur.equals(role)) {
                    isSection = true;
                }
                // Move the cursor back to the current row
                cursor.moveToNext();
            }
            // Example: titles Dev, Dev, QA in that order give [header Dev, Dev row, Dev row,
            // header QA, QA row]; each header reuses the id and title of the first row in its
            // group and has null names.
            if (isSection) {
                //To print separator view for Role
                Resource resourceSeparator = new Resource(id, role, null, null, isSection);
                arrayOfResource.add(resourceSeparator);
            }

            //printing name of the employees
            Resource resource = new Resource(id, role, firstName, lastName, false);
            arrayOfResource.add(resource);
            position++;
        }
        //Creating custom adapter object using ListArray(ArrayOfResource)
        CustomAdapter customAdapter = new CustomAdapter(getActivity(), arrayOfResource);

        list = (ListView) rootView.findViewById(R.id.list);
        final ImageButton btnAddResource = (ImageButton) rootView.findViewById(R.id.adddonebutton);

        // The grouped adapter is what the list shows first; the same adapter and listener are set
        // again at the end of onCreateView.
        list.setAdapter(customAdapter);
        list.setOnItemClickListener(this);

        //Resource filter
        final EditText filterEditText = (EditText) rootView.findViewById(R.id.filterText);

        // Add Text Change Listener to EditText
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Call back the Adapter with current character to Filter
                //Type casting is required before calling filter
                ListView av = (ListView) rootView.findViewById(R.id.list);
                // Each text change puts resourceAdapter on the list, so the grouping headers
                // disappear once the user types; av and list are the same ListView, so the cast on
                // the next line sees the cursor adapter.
                list.setAdapter(resourceAdapter);
                SimpleCursorAdapter filteradapter = (SimpleCursorAdapter) av.getAdapter();
                // Filter.filter runs the FilterQueryProvider below off the UI thread and swaps the
                // result cursor into the adapter.
                filteradapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Call back the Adapter with current character to Filter
                //Type casting is required before calling filter
                ListView av = (ListView) rootView.findViewById(R.id.list);
                // Repeats the same adapter swap and filter with the text as it stands after the
                // edit.
                list.setAdapter(resourceAdapter);
                SimpleCursorAdapter filteradapter = (SimpleCursorAdapter) av.getAdapter();
                filteradapter.getFilter().filter(s.toString());
            }
        });

        //call the adapter (resourceAdapter) to implement the filter operation

        list.setAdapter(resourceAdapter);
        // The cursor adapter is put on the list only long enough to fetch it back and attach its
        // query provider; the grouped adapter is restored further down.
        ListView lv = (ListView) rootView.findViewById(R.id.list);
        SimpleCursorAdapter adapterResource = (SimpleCursorAdapter) lv.getAdapter();
        adapterResource.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence charSequence) {
                SQLiteQueryBuilder fQueryBuilder = new SQLiteQueryBuilder();
                fQueryBuilder.setTables("employee");
                String[] columParam = {"employee.firstName,employee.lastName,employee.title,employee._ID"};
                Cursor csr;
                // Null or empty text returns every employee, with no ordering clause.
                if (charSequence == null || charSequence.length() == 0) {
                    csr = fQueryBuilder.query(db, columParam, null, null, null, null, null, null);
                } else {
                    // Substring match: the text "an" becomes "%an%", and SQLite LIKE ignores case
                    // for ASCII letters.
                    String likeStr = "%" + charSequence.toString() + "%";
                    csr = db.query("employee", columParam /*select clause*/, "firstName like ? " /*where clause*/, new String[]{likeStr} /* where clause parameters*/, null, null, null, null);
                    // The searches fall through in a fixed order: last names are tried only when
                    // no first name matches, and titles only when neither matches. Any text that
                    // hits a first name therefore never shows last-name or title matches. Each
                    // empty cursor is closed before it is replaced.
                    if (csr.getCount() == 0) {
                        csr.close();
                        csr = db.query("employee", columParam /*select clause*/, "lastName like ? " /*where clause*/, new String[]{likeStr} /* where clause parameters*/, null, null, null, null);
                    }
                    if (csr.getCount() == 0) {
                        csr.close();
                        csr = db.query("employee", columParam /*select clause*/, "title like ? " /*where clause*/, new String[]{likeStr} /* where clause parameters*/, null, null, null, null);
                    }

                }
                // Becomes the adapter's data; when no title matches either, this is the empty
                // cursor from the title search.
                return csr;
            }
        });

        btnAddResource.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Add button opens the new-resource screen (FRAGMENT_ID 22) and finishes this
                // activity.
                Intent resIntent = new Intent(getActivity(), MainActivity.class);
                resIntent.putExtra("FRAGMENT_ID", 22);
                startActivity(resIntent);
                getActivity().finish();
            }
        });

        // Restores the grouped adapter after the provider setup so the unfiltered list shows
        // headers.
        list.setAdapter(customAdapter);
        list.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Tells the host which section is active; the cast requires attachment to MainActivity.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                sectionNumber);
    }

    /**
     * id comes from whichever adapter is on the list: the Resource mId from CustomAdapter, or the
     * _id column from the cursor adapter. The first row matched by the LIKE pattern supplies
     * RES_ID for the details screen. Unlike the other navigations here, this activity is not
     * finished, so Back returns to the list.
     */
    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        // Look up the _id corresponding to the clicked item.
        cursor = db.rawQuery("SELECT _id FROM employee WHERE _id LIKE ?", new String[]{"%" + id + "%"});
        cursor.moveToFirst();
        Intent resIntent = new Intent(getActivity(), MainActivity.class);
        resIntent.putExtra("FRAGMENT_ID", 20);
        resIntent.putExtra("RES_ID", cursor.getInt(cursor.getColumnIndex("_id")));
        cursor.close();
        startActivity(resIntent);

    }

    /**
     * Shows the About dialog for the about item and still returns whatever the superclass returns,
     * for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_about) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("About Project OnGo - Version 1.0");
            alertDialog.setMessage("Project OnGo is a project management support tool. " +
                    "It allows the user to configure Projects, Tasks, Role" +
                    "and Resources. Resources could be assigned to Tasks " +
                    "and the project's progress could be tracked. Metrics module " +
                    "provides high level" +
                    "performance indicators of the project");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One list entry: either an employee row, or, when mIsSeparator is true, a title header whose
     * name fields are null.
     */
    public class Resource {

        public int mId;
        public String mTitle;

        public String mFirstName;
        public String mLastName;
        public boolean mIsSeparator;

        //Constructor for Resource
        public Resource(int mId, String title, String firstName, String lastName, boolean isSeparator) {
            this.mId = mId;
            this.mTitle = title;
            this.mFirstName = firstName;
            this.mLastName = lastName;
            this.mIsSeparator = isSeparator;
        }

        public void setId(int mId) {
            this.mId = mId;
        }

        public int getId() {
            return mId;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public void setFirstName(String firstName) {
            this.mFirstName = firstName;
        }

        public void setLastName(String lastName) {
            this.mLastName = lastName;
        }

        public void setIsSection(boolean isSection) {
            this.mIsSeparator = isSection;
        }
    }

    /**
     * Feeds the Resource list to the ListView with two view types, so ListView keeps header and
     * employee views in separate recycling pools.
     */
    public class CustomAdapter extends BaseAdapter {
        /**
         * The number of view types
         */
        private static final int ITEM_VIEW_TYPE_COUNT = 2;

        /**
         * The regular view type
         */
        private static final int ITEM_VIEW_TYPE_REGULAR = 1;

        /**
         * The separator view type
         */
        private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;
        //Creating a reference variable for ArrayList
        private ArrayList<Resource> mList;
        private Context mContext;

        //Constructor to initialise two variables (mContext,mList)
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
            // For a header this is the id of the first employee in its group; headers are
            // disabled, so a tap never passes that id to onItemClick.
            return mList.get(position).getId();
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            //Deciding that its a regular list item or Separator based on the boolean type.
            boolean isSection = mList.get(position).mIsSeparator;
            //if mIsSeparator == true return 0 (ITEM_VIEW_TYPE_SEPARATOR) otherwise return 1(ITEM_VIEW_TYPE_REGULAR)
            return isSection ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_REGULAR;
        }

        @Override
        public boolean isEnabled(int position) {
            //Disable the view type if header is encountered(i.e.,0)
            return (getItemViewType(position) != ITEM_VIEW_TYPE_SEPARATOR);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View listItem = v;
            //Creating instance of Object
            Resource resource = mList.get(position);
            //Get the view type
            int viewType = getItemViewType(position);

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated on every call and the recycled v is ignored; the null parent
            // means the layout root's layout params are not applied.
            if (viewType == ITEM_VIEW_TYPE_SEPARATOR) {
                /**
                 * Getting the header View and set the title
                 */
                listItem = inflater.inflate(R.layout.fragment_listheader, null);
                TextView lblListHeader = (TextView) listItem.findViewById(R.id.separator);
                //Set the Resource Role.
                lblListHeader.setText(resource.mTitle);
            } else {
                /**
                 * Getting the regular View and set the name for the resource
                 */
                listItem = inflater.inflate(R.layout.fragment_resourcelist_listview, null);
                TextView fName = (TextView) listItem.findViewById(R.id.firstName);
                TextView lName = (TextView) listItem.findViewById(R.id.lastName);
                //Set first name for resource
                fName.setText(resource.mFirstName);
                //Set last name for resource
                lName.setText(resource.mLastName);
            }

            return listItem;
        }
    }
}
