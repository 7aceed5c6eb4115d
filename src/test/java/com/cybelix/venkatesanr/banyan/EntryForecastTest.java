/*
 * Robolectric checks of the entry page, back navigation, recreation and the forecast screens. The
 * entry-page buttons must each open a fixed fragment id, and back must return to Home before it
 * closes the app. A rebuilt activity must keep its screen, its typed text and its back stack.
 * Forecast setup passes the project, the overhead as a fraction and 8 hours a day to screen 10.
 * The tests then check the revenue, expense, gross profit and profitability figures derived from
 * the role rates.
 */
package com.cybelix.venkatesanr.banyan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

public class EntryForecastTest extends ScreenTest {

    @Test
    public void entryPageButtonsOpenTheirScreens() {
        int[] buttons = {R.id.planimage, R.id.resourcesimage, R.id.tasksimage, R.id.forecastsimage,
                R.id.assignmentsimage, R.id.settingsimage};
        // The ids match the buttons by index: Projects 6, Resources 3, Tasks 4, Forecasts 2,
        // Assignments 5, Roles 8.
        int[] screens = {6, 3, 4, 2, 5, 8};
        MainActivity entry = start(1);
        for (int i = 0; i < buttons.length; i++) {
            click(entry, buttons[i]);
            next(entry, screens[i]);
        }
    }

    @Test
    public void aboutOpensTheAboutDialog() {
        MainActivity entry = start(1);
        // No dialog may be showing before the menu item is clicked.
        assertNull(alertTitle());
        shadowOf(entry).clickMenuItem(R.id.action_about);
        idle();
        assertTrue(alertTitle().startsWith("About"));
    }

    @Test
    public void backShowsTheEntryPageAndOnTheEntryPageClosesTheApp() {
        // From Projects, the first back goes to Home and keeps the app open. Only a second back,
        // on Home, finishes it.
        MainActivity activity = start(6);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(screen(activity) instanceof EntryPageFragment);
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedActivityKeepsItsScreenAndBackStillWorks() {
        // The intent of the Add Project screen (id 61) is reused to build an activity that can be
        // recreated.
        Intent intent = start(61).getIntent();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        type(controller.get(), R.id.projectnameinaddproject, "Apollo");
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        assertTrue(screen(activity) instanceof AddProjectFragment);
        assertEquals("Add Project", title(activity));
        assertEquals("Apollo", text(activity, R.id.projectnameinaddproject));
        // After the recreate, the text typed before it and the single back-stack entry must both
        // still be there.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // After going back to Home, a recreate must keep Home and not bring back Add Project.
        controller.recreate();
        idle();
        activity = controller.get();
        assertTrue(screen(activity) instanceof EntryPageFragment);
        assertEquals("Home", title(activity));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forecastSetupRefusesNoneAndAnEmptyPercentage() {
        addProject("Apollo", "2000", "Fixed Cost");
        MainActivity setup = start(2);
        assertEquals("Forecasts", title(setup));
        assertEquals(asList("None", "Apollo"), items(setup, R.id.forecastsetupprojectname));
        // With the project still at None, a valid percentage is refused.
        type(setup, R.id.overheadcostfactor, "15");
        click(setup, R.id.forecastdetailsbutton);
        assertEquals("Metrics Display Alert", alertTitle());
        select(setup, R.id.forecastsetupprojectname, "Apollo");
        // Clearing the percentage is refused too, and no screen is started.
        type(setup, R.id.overheadcostfactor, "");
        click(setup, R.id.forecastdetailsbutton);
        assertEquals("Please fill all the required fields with valid data", alertMessage());
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    /** Opens Forecasts the way forecast setup does, for the project at that overhead %. */
    private MainActivity forecast(String project, String overheadPercent) {
        MainActivity setup = start(2);
        select(setup, R.id.forecastsetupprojectname, project);
        type(setup, R.id.overheadcostfactor, overheadPercent);
        click(setup, R.id.forecastdetailsbutton);
        Intent intent = next(setup, 10);
        assertEquals(project, intent.getStringExtra("PROJECTNAME"));
        // An overhead of 15 is passed as 0.15, within 1e-9.
        assertEquals(Double.parseDouble(overheadPercent) / 100, intent.getDoubleExtra("OVERHEADCOSTFACTOR", 0), 1e-9);
        assertEquals(8, intent.getIntExtra("NUMHOURSINDAY", 0));
        return start(intent);
    }

    @Test
    public void forecastsShowRevenueExpenseGrossProfitAndProfitability() {
        addRole("Developer", "6000", "50");
        // An Intern bills at 0 an hour, so an hourly project staffed only by interns earns no
        // revenue.
        addRole("Intern", "3000", "0");
        addProject("Apollo", "2000", "Fixed Cost");
        addProject("Zeus", "5000", "Hourly Charged");
        addResource("Ravi", "Developer", "Apollo");
        addResource("Anu", "Intern", "Zeus");
        Calendar monday = monday(2);
        addTask("Design", "Apollo", "80", monday);
        addTask("Build", "Zeus", "80", monday);
        addAssignment("Ravi", "Apollo", "Design", monday, "5");
        addAssignment("Anu", "Zeus", "Build", monday, "3");

        MainActivity apollo = forecast("Apollo", "15");
        assertEquals("Forecast Details", title(apollo));
        assertEquals("Apollo", text(apollo, R.id.forecastprojectname));
        assertEquals(row("SELECT currStartDate FROM projectlist WHERE _id = 1"), text(apollo, R.id.forecaststartdate));
        assertEquals(format(monday), text(apollo, R.id.forecaststartdate));
        assertEquals(row("SELECT currEndDate FROM projectlist WHERE _id = 1"), text(apollo, R.id.forecastenddate));
        assertEquals("2000.0", text(apollo, R.id.forecastrevenue));
        // Ravi costs 5 days × 200 = 1000, and 15% overhead makes 1150.
        assertEquals("1150.0", text(apollo, R.id.forecastexpense));
        // Fixed Cost revenue is the estimate of 2000, so the gross profit is 2000 − 1150 = 850,
        // and 850 / 2000 = 42.5%.
        assertEquals("850.0", text(apollo, R.id.forecastgrossprofit));
        assertEquals("42.5", text(apollo, R.id.forecastprofitability));
        assertEquals("USD", text(apollo, R.id.forecastrevenuecurrency));
        assertEquals("USD", text(apollo, R.id.forecastexpensecurrency));
        assertEquals("USD", text(apollo, R.id.forecastgrossprofitcurrency));

        MainActivity zeus = forecast("Zeus", "15");
        // Zeus is Hourly Charged at 3 × 8 × 0 = 0 revenue. The expense is 3 × 100 × 1.15 = 345.
        assertEquals("0.0", text(zeus, R.id.forecastrevenue));
        assertEquals("345.0", text(zeus, R.id.forecastexpense));
        assertEquals("-345.0", text(zeus, R.id.forecastgrossprofit));
        // With zero revenue, profitability is expected to be 0.0.
        assertEquals("0.0", text(zeus, R.id.forecastprofitability));
    }
}
