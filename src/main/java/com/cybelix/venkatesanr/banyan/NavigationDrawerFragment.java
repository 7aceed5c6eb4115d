package com.cybelix.venkatesanr.banyan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The flyout menu of MainActivity. Its entries sit at the positions that
 * MainActivity.onNavigationDrawerItemSelected reads: 0 Home, 1 Projects, 2 Roles, 3 Resources,
 * 4 Tasks, 5 Assignments, 6 Forecasts.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the host activity, which opens the screen of the chosen entry.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView drawerListView = new ListView(getActivity());
        drawerListView.setBackgroundColor(Color.WHITE);
        drawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,
                new String[]{
                        getString(R.string.title_banyan),
                        getString(R.string.title_project),
                        getString(R.string.title_role),
                        getString(R.string.title_resources),
                        getString(R.string.title_tracker),
                        getString(R.string.title_assignment),
                        getString(R.string.title_forecasts)}));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
                mCallbacks.onNavigationDrawerItemSelected(position);
            }
        });
        return drawerListView;
    }

    /**
     * Ties this fragment to the activity's drawer.
     *
     * @param fragmentId   id of this fragment in the activity layout
     * @param drawerLayout the layout that holds the drawer
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // The activity shows the chosen screen's title when it rebuilds its menu.
                getActivity().supportInvalidateOptionsMenu();
            }
        });
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }
}
