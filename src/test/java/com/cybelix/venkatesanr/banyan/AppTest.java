/*
 * Robolectric checks of the app shell: the licence dialog on first start, the Home entry page with
 * its six labelled shortcut buttons, and the navigation drawer. The drawer test walks the seven
 * entries in order (Home, Projects, Roles, Resources, Tasks, Assignments, Forecasts). For each one
 * it checks the label at that position, taps it, steps the closing slide, and then checks the
 * screen's class and the toolbar title. Every test runs the main looper with idle() after starting
 * an activity, so that dialogs and fragment transactions have run before anything is asserted.
 */
package com.cybelix.venkatesanr.banyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppTest extends ScreenTest {

    @Test
    public void firstStartShowsTheEulaAndOkOpensTheEntryPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        assertEquals("Project Planner v1.0", shadowOf(eula).getTitle().toString());
        // Accepting the licence should leave the Home entry page on screen with the title Home.
        confirm();
        assertTrue(screen(activity) instanceof EntryPageFragment);
        assertEquals("Home", title(activity));
        // The container must really be laid out with a height, not just attached, before the
        // buttons' visibility is checked.
        assertTrue(view(activity, R.id.container).getHeight() > 0);
        // The buttons and the words are paired by index, so each button's content description must
        // match the word at the same place.
        int[] buttons = {R.id.planimage, R.id.resourcesimage, R.id.tasksimage, R.id.forecastsimage,
                R.id.assignmentsimage, R.id.settingsimage};
        String[] words = {"Projects", "Resources", "Tasks", "Forecasts", "Assignments", "Roles"};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(view(activity, buttons[i]).getGlobalVisibleRect(new Rect()));
            assertEquals(words[i], view(activity, buttons[i]).getContentDescription());
        }

        // A second activity started after acceptance must not raise a new dialog, so the latest
        // dialog is still the same object as the first one.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertSame(eula, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cancellingTheEulaClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Tapping the negative button instead of OK must finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachDrawerEntryOpensItsScreenAndClosesTheDrawer() {
        Class<?>[] screens = {EntryPageFragment.class, ProjectListFragment.class, RoleListFragment.class,
                ResourceListFragment.class, TaskListFragment.class, AssignmentListFragment.class,
                ForecastsetupFragment.class};
        String[] titles = {"Home", "Projects", "Roles", "Resources", "Tasks", "Assignments", "Forecasts"};
        for (int position = 0; position < screens.length; position++) {
            // The Home entry starts from Projects (fragment id 6), so that tapping it really
            // changes the screen. Every other entry starts from the entry page (id 1).
            MainActivity activity = start(position == 0 ? 6 : 1);
            NavigationDrawerFragment drawer = (NavigationDrawerFragment)
                    activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            DrawerLayout drawerLayout = view(activity, R.id.drawer_layout);
            drawerLayout.openDrawer(GravityCompat.START, false);
            assertTrue(drawer.isDrawerOpen());
            ListView entries = (ListView) drawer.getView();
            // The label at each list position must be the title that the screen opened from that
            // position shows.
            assertEquals(titles[position], entries.getItemAtPosition(position));
            entries.performItemClick(null, position, position);
            // There are 20 steps of 50 ms, which is 1 s of simulated time. That gives the drawer's
            // slide long enough to finish before isDrawerOpen is checked.
            for (int frame = 0; frame < 20; frame++) {
                // Robolectric draws no frames, so the closing slide is stepped as a frame would.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                drawerLayout.computeScroll();
            }
            assertFalse(drawer.isDrawerOpen());
            assertEquals(screens[position], screen(activity).getClass());
            assertEquals(titles[position], title(activity));
        }
    }
}
