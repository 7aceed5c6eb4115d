/*
 * Hosts the app's screens as fragments swapped into one container, alongside a navigation drawer,
 * a banner ad and a licence dialog that is shown once per app version. On first create, the
 * FRAGMENT_ID intent extra picks the starting screen; after that, drawer selections pick it, and
 * each one replaces the container contents and pushes a back stack entry. onSectionAttached maps a
 * screen number to a title string in mTitle. restoreActionBar displays that title, and onKeyDown
 * compares it to decide whether back returns to the entry page or leaves the app. The nested
 * SimpleEula keeps a preference flag keyed by version code, so the agreement is asked for again
 * after each version change.
 */
package com.cybelix.venkatesanr.banyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * MainActivity class is the driver class of the application
 *
 */
public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;
    /**
     * Fragment Transaction and Manager
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Reassigned from getSupportFragmentManager() before every use, so it only remembers the last
     * call; fragmentTransaction likewise holds only the most recently begun transaction, which is
     * committed in the same block.
     */
    private FragmentManager fragmentManager;
    /**
     * Fragment Instances
     */
    private TaskDetailsFragment fragmentTaskDetails;
    /**
     * Each screen field holds the latest instance created for that screen by onCreate or the
     * drawer handler. No code here resets any of them to null, so once a field is set it stays set
     * and onKeyDown lists it for removal on every later back press.
     */
    private TaskListFragment fragmentTracker;
    private EntryPageFragment fragmentEntryPage;
    private ForecastsFragment fragmentForecasts;
    private ForecastsetupFragment fragmentForecastSetup;
    private ResourceDetailsFragment fragmentResourceDetails;
    private UpdateResourceFragment fragmentUpdateResource;
    private UpdateTaskFragment fragmentUpdateTask;
    private AddResourceFragment fragmentAddResource;
    private AddTaskFragment fragmentAddTask;
    private ResourceListFragment fragmentResourceList;
    private AssignmentListFragment fragmentAssignmentList;
    private AddAssignmentFragment fragmentAddAssignment;
    private AssignmentDetailsFragment fragmentAssignmentDetails;
    private UpdateAssignmentFragment fragmentUpdateAssignment;
    private ProjectListFragment fragmentProjectList;
    private ProjectDetailsFragment fragmentProjectDetails;
    private AddProjectFragment fragmentAddProject;
    private RoleListFragment fragmentRoleList;
    private RoleDetailsFragment fragmentRoleDetails;
    private AddRoleFragment fragmentAddRole;


    /**
     * Order matters here: setContentView must run first, because the ad view, the drawer fragment
     * and the drawer layout are all looked up in activity_main, and the drawer is wired before any
     * screen is placed in the container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialize application
        super.onCreate(savedInstanceState);
        // activity_main supplies R.id.adView, R.id.navigation_drawer, R.id.drawer_layout and
        // R.id.container, all of which later code in this class relies on.
        setContentView(R.layout.activity_main);

        // Show the End User Application License Agreement / EULA
        SimpleEula eula = new SimpleEula(this);
        // show() returns at once because the dialog does not block. The ad, the drawer and the
        // first screen are therefore set up behind it, and declining finishes this activity from
        // the dialog's button callback.
        eula.show();

        // AdMob
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // A default request with no targeting options; loadAd then fetches asynchronously, so
        // onCreate continues without waiting for the ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Navigation Drawer (flyout menu)
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Title of screen initialized to the activity title, unless a screen restored after a
        // recreate (e.g. rotation) has already reported its own through onSectionAttached
        if (mTitle == null) {
            // This fallback is the activity title, which never equals title_banyan unless the
            // label happens to match. Until onSectionAttached stores a screen title, the back key
            // treats the app as away from the entry page.
            mTitle = getTitle();
        }
        // Set up the drawer
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // A recreated activity (e.g. after rotation) gets its current screen and back stack back
        // from the fragment manager, so the first screen is built only on a first create.
        if (savedInstanceState != null) {
            // Returning here also skips the FRAGMENT_ID switch. Because getIntent() still carries
            // the same extra after a recreate, this keeps a second copy of the starting screen
            // from being pushed.
            return;
        }

        // Switch to a particular fragment
        int autoTransitionFragmentId = getIntent().getIntExtra("FRAGMENT_ID", 1);
        // The IDs are the same set of numbers that onSectionAttached maps to titles: single digits
        // for list screens, and 20s, 30s, 40s, 60s and 80s for their detail, add and update
        // screens. Without the extra, the default 1 opens the entry page. An ID with no case, such
        // as 7 or 9, leaves the container empty.
        switch (autoTransitionFragmentId) {
            case 1:
                fragmentManager = getSupportFragmentManager();
                fragmentEntryPage = new EntryPageFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                // replace removes whatever fragment currently sits in R.id.container and adds this
                // new instance in its place; every case below follows the same pattern with a
                // different fragment.
                fragmentTransaction.replace(R.id.container, fragmentEntryPage);
                // getTag() is still null at this point, because the fragment has not been added
                // yet and replace was given no tag, so the back stack entry has no name.
                fragmentTransaction.addToBackStack(fragmentEntryPage.getTag());
                // commit() schedules the transaction rather than running it immediately, so the
                // fragment is attached after onCreate returns.
                fragmentTransaction.commit();
                break;
            case 2:
                fragmentManager = getSupportFragmentManager();
                fragmentForecastSetup = new ForecastsetupFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentForecastSetup);
                fragmentTransaction.addToBackStack(fragmentForecastSetup.getTag());
                fragmentTransaction.commit();
                break;
            case 3:
                fragmentManager = getSupportFragmentManager();
                fragmentResourceList = new ResourceListFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentResourceList);
                fragmentTransaction.addToBackStack(fragmentResourceList.getTag());
                fragmentTransaction.commit();
                break;
            case 4:
                fragmentManager = getSupportFragmentManager();
                fragmentTracker = new TaskListFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentTracker);
                fragmentTransaction.addToBackStack(fragmentTracker.getTag());
                fragmentTransaction.commit();
                break;
            case 5:
                fragmentManager = getSupportFragmentManager();
                fragmentAssignmentList = new AssignmentListFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentAssignmentList);
                fragmentTransaction.addToBackStack(fragmentAssignmentList.getTag());
                fragmentTransaction.commit();
                break;
            case 6:
                fragmentManager = getSupportFragmentManager();
                fragmentProjectList = new ProjectListFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentProjectList);
                fragmentTransaction.addToBackStack(fragmentProjectList.getTag());
                fragmentTransaction.commit();
                break;
            case 8:
                fragmentManager = getSupportFragmentManager();
                fragmentRoleList = new RoleListFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentRoleList);
                fragmentTransaction.addToBackStack(fragmentRoleList.getTag());
                fragmentTransaction.commit();
                break;
            case 10:
                fragmentManager = getSupportFragmentManager();
                fragmentForecasts = new ForecastsFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentForecasts);
                fragmentTransaction.addToBackStack(fragmentForecasts.getTag());
                fragmentTransaction.commit();
                break;
            case 30:
                fragmentManager = getSupportFragmentManager();
                fragmentTaskDetails = new TaskDetailsFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentTaskDetails);
                fragmentTransaction.addToBackStack(fragmentTaskDetails.getTag());
                fragmentTransaction.commit();
                break;
            case 31:
                fragmentManager = getSupportFragmentManager();
                fragmentAddTask = new AddTaskFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentAddTask);
                fragmentTransaction.addToBackStack(fragmentAddTask.getTag());
                fragmentTransaction.commit();
                break;
            case 32:
                fragmentManager = getSupportFragmentManager();
                fragmentUpdateTask = new UpdateTaskFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentUpdateTask);
                fragmentTransaction.addToBackStack(fragmentUpdateTask.getTag());
                fragmentTransaction.commit();
                break;
            case 20:
                fragmentManager = getSupportFragmentManager();
                fragmentResourceDetails = new ResourceDetailsFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentResourceDetails);
                fragmentTransaction.addToBackStack(fragmentResourceDetails.getTag());
                fragmentTransaction.commit();
                break;
            case 22:
                fragmentManager = getSupportFragmentManager();
                fragmentAddResource = new AddResourceFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentAddResource);
                fragmentTransaction.addToBackStack(fragmentAddResource.getTag());
                fragmentTransaction.commit();
                break;
            case 21:
                fragmentManager = getSupportFragmentManager();
                fragmentUpdateResource = new UpdateResourceFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentUpdateResource);
                fragmentTransaction.addToBackStack(fragmentUpdateResource.getTag());
                fragmentTransaction.commit();
                break;
            case 40:
                fragmentManager = getSupportFragmentManager();
                fragmentAddAssignment = new AddAssignmentFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentAddAssignment);
                fragmentTransaction.addToBackStack(fragmentAddAssignment.getTag());
                fragmentTransaction.commit();
                break;
            case 41:
                fragmentManager = getSupportFragmentManager();
                // Opens the same AssignmentListFragment as case 5; only the number differs, and
                // onSectionAttached gives 5 and 41 different titles.
                fragmentAssignmentList = new AssignmentListFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentAssignmentList);
                fragmentTransaction.addToBackStack(fragmentAssignmentList.getTag());
                fragmentTransaction.commit();
                break;

            case 42:
                fragmentManager = getSupportFragmentManager();
                fragmentAssignmentDetails = new AssignmentDetailsFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentAssignmentDetails);
                fragmentTransaction.addToBackStack(fragmentAssignmentDetails.getTag());
                fragmentTransaction.commit();
                break;
            case 43:
                fragmentManager = getSupportFragmentManager();
                fragmentUpdateAssignment = new UpdateAssignmentFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentUpdateAssignment);
                fragmentTransaction.addToBackStack(fragmentUpdateAssignment.getTag());
                fragmentTransaction.commit();
                break;
            case 60:
                fragmentManager = getSupportFragmentManager();
                fragmentProjectDetails = new ProjectDetailsFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentProjectDetails);
                fragmentTransaction.addToBackStack(fragmentProjectDetails.getTag());
                fragmentTransaction.commit();
                break;
            case 61:
                fragmentManager = getSupportFragmentManager();
                fragmentAddProject = new AddProjectFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentAddProject);
                fragmentTransaction.addToBackStack(fragmentAddProject.getTag());
                fragmentTransaction.commit();
                break;
            case 80:
                fragmentManager = getSupportFragmentManager();
                fragmentRoleDetails = new RoleDetailsFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentRoleDetails);
                fragmentTransaction.addToBackStack(fragmentRoleDetails.getTag());
                fragmentTransaction.commit();
                break;
            case 81:
                fragmentManager = getSupportFragmentManager();
                fragmentAddRole = new AddRoleFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentAddRole);
                fragmentTransaction.addToBackStack(fragmentAddRole.getTag());
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * Manage navigation between screens
     *
     * @param position Position of selected menu item
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Drawer positions are zero-based, so adding 1 gives: 1 entry page, 2 projects, 3 roles, 4
        // resources, 5 tasks, 6 assignments, 7 forecast setup. This order differs from the
        // FRAGMENT_ID numbers in onCreate, where 2 is forecast setup and 6 is projects. A position
        // of 7 or more matches no case and changes nothing.
        switch (position + 1) {
            case 1:
                // Each selection builds a new fragment instead of reusing the stored field, then
                // overwrites the field. onKeyDown can therefore only reach the most recent
                // instance of each screen.
                fragmentManager = getSupportFragmentManager();
                fragmentEntryPage = new EntryPageFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentEntryPage);
                fragmentTransaction.addToBackStack(fragmentEntryPage.getTag());
                // As in onCreate, the entry is pushed with a null name and committed
                // asynchronously.
                fragmentTransaction.commit();
                break;
            case 7:
                fragmentManager = getSupportFragmentManager();
                fragmentForecastSetup = new ForecastsetupFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentForecastSetup);
                fragmentTransaction.addToBackStack(fragmentForecastSetup.getTag());
                fragmentTransaction.commit();
                break;
            case 4:
                fragmentManager = getSupportFragmentManager();
                fragmentResourceList = new ResourceListFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentResourceList);
                fragmentTransaction.addToBackStack(fragmentResourceList.getTag());
                fragmentTransaction.commit();
                break;
            case 5:
                fragmentManager = getSupportFragmentManager();
                fragmentTracker = new TaskListFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentTracker);
                fragmentTransaction.addToBackStack(fragmentTracker.getTag());
                fragmentTransaction.commit();
                break;
            case 6:
                fragmentManager = getSupportFragmentManager();
                fragmentAssignmentList = new AssignmentListFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentAssignmentList);
                fragmentTransaction.addToBackStack(fragmentAssignmentList.getTag());
                fragmentTransaction.commit();
                break;
            case 2:
                fragmentManager = getSupportFragmentManager();
                fragmentProjectList = new ProjectListFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentProjectList);
                fragmentTransaction.addToBackStack(fragmentProjectList.getTag());
                fragmentTransaction.commit();
                break;
            case 3:
                fragmentManager = getSupportFragmentManager();
                fragmentRoleList = new RoleListFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentRoleList);
                fragmentTransaction.addToBackStack(fragmentRoleList.getTag());
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * Handler to set title of the corresponding selected screen
     *
     * @param number id of the screen
     */
    public void onSectionAttached(int number) {
        // Numbers with no case, such as 7 or 9, leave mTitle unchanged. The stored title only
        // reaches the action bar when restoreActionBar runs.
        switch (number) {
            case 1:
                // Only this string lets onKeyDown exit the app on back; while mTitle holds any
                // other text, back rebuilds the entry page instead.
                mTitle = getString(R.string.title_banyan);
                break;
            case 2:
                mTitle = getString(R.string.title_forecasts);
                break;
            case 3:
                mTitle = getString(R.string.title_resources);
                break;
            case 4:
                mTitle = getString(R.string.title_tracker);
                break;
            case 6:
                mTitle = getString(R.string.title_project);
                break;
            case 8:
                mTitle = getString(R.string.title_role);
                break;
            case 5:
                mTitle = getString(R.string.title_assignment);
                break;
            case 41:
                // Assignment list screen reached with number 41, titled differently from number 5,
                // which opens the same fragment class.
                mTitle = getString(R.string.title_assignmentlist);
                break;
            case 10:
                mTitle = getString(R.string.subtitle_forecasts);
                break;
            case 30:
                mTitle = getString(R.string.subtitle_trackerinformation);
                break;
            case 31:
                mTitle = getString(R.string.subtitle_addtask);
                break;
            case 32:
                mTitle = getString(R.string.subtitle_updatetask);
                break;
            case 20:
                mTitle = getString(R.string.subtitle_resourceinformation);
                break;
            case 22:
                mTitle = getString(R.string.subtitle_addresource);
                break;
            case 21:
                mTitle = getString(R.string.subtitle_updateresource);
                break;
            case 40:
                mTitle = getString(R.string.subtitle_addassignment);
                break;
            case 42:
                mTitle = getString(R.string.subtitle_assignmentinformation);
                break;
            case 43:
                mTitle = getString(R.string.subtitle_updateassignment);
                break;
            case 60:
                mTitle = getString(R.string.subtitle_projectinformation);
                break;
            case 61:
                mTitle = getString(R.string.subtitle_addproject);
                break;
            case 80:
                mTitle = getString(R.string.subtitle_roleinformation);
                break;
            case 81:
                mTitle = getString(R.string.subtitle_addrole);
                break;
        }
    }

    /**
     * Handler to restore the action bar
     */
    public void restoreActionBar() {
        // In this class, restoreActionBar is called only from onCreateOptionsMenu. A title stored
        // by onSectionAttached therefore appears once the options menu is built or rebuilt with
        // the drawer closed.
        ActionBar actionBar = getSupportActionBar();
        // Standard mode drops any list or tab navigation, so the plain title set below is what
        // shows.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        // mTitle may be the activity title from onCreate or a string chosen by onSectionAttached.
        actionBar.setTitle(mTitle);
    }

    /**
     * Inflates the action bar menu
     *
     * @param menu menu to populate
     * @return Success/Failure
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, the menu items and the title are left to the drawer fragment
        // and the superclass.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            // Returning true tells the framework to display the menu just inflated.
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Event handler for menu item selection in action bar
     *
     * @param item menu item selected
     * @return Success/Failure
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Only the About item is handled. Every item, including About, is then passed to the
        // superclass, whose result is returned.
        if (id == R.id.action_about) {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setTitle("About Project OnGo - Version 1.0");
            alertDialog.setMessage("Project OnGo is a project management support tool. It allows the user to configure Projects, Tasks, Role" +
                    " and Resources. Resources could be assigned to Tasks and the project's progress could be tracked. Metrics module provides high level" +
                    " performance indicators of the project");
            // The listener body is empty because clicking an AlertDialog button already dismisses
            // the dialog; the button only has to exist.
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Event handler for back key press
     *
     * @param keyCode KeyCode of button pressed
     * @param event   event
     * @return Success/Failure
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key without calling the superclass bypasses the default back
        // handling. The entries pushed with addToBackStack are not popped by this key. All other
        // keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // TextUtils.equals compares text content, so a title stored from getString matches the
            // freshly loaded string even though they are different objects.
            if (!TextUtils.equals(mTitle, getString(R.string.title_banyan))) {
                fragmentManager = getSupportFragmentManager();
                fragmentEntryPage = new EntryPageFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                // Every screen field that has ever been assigned is listed for removal, not only
                // the visible one, and each null check skips screens never opened.
                if (fragmentResourceList != null) fragmentTransaction.remove(fragmentResourceList);
                if (fragmentForecasts != null) fragmentTransaction.remove(fragmentForecasts);
                if (fragmentTracker != null) fragmentTransaction.remove(fragmentTracker);
                if (fragmentForecastSetup != null)
                    fragmentTransaction.remove(fragmentForecastSetup);
                if (fragmentResourceDetails != null)
                    fragmentTransaction.remove(fragmentResourceDetails);
                if (fragmentUpdateResource != null)
                    fragmentTransaction.remove(fragmentUpdateResource);
                if (fragmentAddResource != null) fragmentTransaction.remove(fragmentAddResource);
                if (fragmentTaskDetails != null) fragmentTransaction.remove(fragmentTaskDetails);
                if (fragmentUpdateTask != null) fragmentTransaction.remove(fragmentUpdateTask);
                if (fragmentAddTask != null) fragmentTransaction.remove(fragmentAddTask);
                if (fragmentAddAssignment != null)
                    fragmentTransaction.remove(fragmentAddAssignment);
                if (fragmentAssignmentList != null)
                    fragmentTransaction.remove(fragmentAssignmentList);
                if (fragmentAssignmentDetails != null)
                    fragmentTransaction.remove(fragmentAssignmentDetails);
                if (fragmentUpdateAssignment != null)
                    fragmentTransaction.remove(fragmentUpdateAssignment);
                if (fragmentProjectList != null) fragmentTransaction.remove(fragmentProjectList);
                if (fragmentProjectDetails != null)
                    fragmentTransaction.remove(fragmentProjectDetails);
                if (fragmentAddProject != null) fragmentTransaction.remove(fragmentAddProject);
                if (fragmentRoleList != null) fragmentTransaction.remove(fragmentRoleList);
                if (fragmentRoleDetails != null) fragmentTransaction.remove(fragmentRoleDetails);
                if (fragmentAddRole != null) fragmentTransaction.remove(fragmentAddRole);
                // A new entry page replaces the container contents. This transaction is not added
                // to the back stack, unlike the ones in onCreate and the drawer handler.
                fragmentTransaction.replace(R.id.container, fragmentEntryPage);
                fragmentTransaction.commit();
            } else {
                // Back on the entry page title ends this activity and moves the task to the
                // background rather than returning to a previous screen.
                finish();
                moveTaskToBack(true);
            }
         // Consumed in both branches, so the superclass never sees the back key.
         return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * SimpleEula class to display and manage EULA
     *
     */
    public static class SimpleEula {

        /**
         * The preference key is this prefix plus the version code; for example, version code 3
         * gives "eula_3", and version code 4 needs a new acceptance.
         */
        private String EULA_PREFIX = "eula_";
        /**
         * Used for the package manager lookup, the default preferences, string resources, the
         * dialog's context and finish() on decline.
         */
        private Activity mActivity;

        public SimpleEula(Activity context) {
            // Only stores the activity; nothing is read or shown until show() is called.
            mActivity = context;
        }

        /**
         * Looks up this app's own package. GET_ACTIVITIES adds activity details that show() does
         * not read, since show() uses only versionCode and versionName.
         */
        private PackageInfo getPackageInfo() {
            PackageInfo pi = null;
            try {
                pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                // On NameNotFoundException the stack trace is printed and pi stays null, which is
                // what the method then returns.
                e.printStackTrace();
            }
            return pi;
        }

        /**
         * The dialog appears while the flag for the current version code is false. OK sets the
         * flag. Cancel, or closing the dialog any other way, leaves it false, so onCreate shows it
         * again the next time it runs, including a recreate after rotation.
         */
        public void show() {
            PackageInfo versionInfo = getPackageInfo();

            // the eulaKey changes every time the version code of the app changes
            final String eulaKey = EULA_PREFIX + versionInfo.versionCode;
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
            // A missing key reads as false, so a first launch and a launch after a version change
            // both show the dialog.
            boolean hasBeenShown = prefs.getBoolean(eulaKey, false);
            if (hasBeenShown == false) {
                // The title joins the app name and version name; for example, versionName "1.0"
                // gives the app name followed by " v1.0".
                String title = mActivity.getString(R.string.app_name) + " v" + versionInfo.versionName;

                String message = mActivity.getString(R.string.eula);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setTitle(title)
                        .setMessage(message)
                                // OK Confirmation
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Mark Eula presented
                                SharedPreferences.Editor editor = prefs.edit();
                                // eulaKey and prefs are final so this anonymous listener can
                                // capture them; the flag is tied to the exact version code read
                                // when show() ran.
                                editor.putBoolean(eulaKey, true);
                                // commit() writes synchronously, so the flag is stored before the
                                // dialog goes away.
                                editor.commit();
                                // Button clicks already dismiss an AlertDialog, so this call
                                // repeats what the framework does after the click.
                                dialogInterface.dismiss();
                            }
                        })
                                // Cancel Confirmation
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            // The flag is not written here. Finishing the activity passed to the
                            // constructor closes the screen, and the next launch asks again.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Close the activity as they have declined the EULA
                                mActivity.finish();
                            }

                        });
                // show() places the dialog over the activity and returns before the user answers;
                // the results are handled only in the two button listeners.
                builder.create().show();
            }
        }
    }
}
