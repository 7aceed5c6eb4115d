package com.cybelix.venkatesanr.banyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Drives the app as a user would: every screen is a new MainActivity started with the intent the
 * app itself builds, each field is typed or picked, each button clicked.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /** Starts MainActivity on FRAGMENT_ID with the given extras (name, value pairs). */
    protected MainActivity start(int fragmentId, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("FRAGMENT_ID", fragmentId);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return start(intent);
    }

    /** Starts MainActivity with the intent and accepts the EULA through its OK button when it shows. */
    protected MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        if (eula != null && eula.isShowing() && shadowOf(eula).getMessage().toString()
                .equals(activity.getString(R.string.eula))) {
            confirm();
        }
        return activity;
    }

    /** The screen the activity started last, asserted to carry FRAGMENT_ID fragmentId. */
    protected Intent next(Activity activity, int fragmentId) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(fragmentId, intent.getIntExtra("FRAGMENT_ID", -1));
        return intent;
    }

    /** Opens the screen that the activity started last, as Android would. */
    protected MainActivity follow(Activity activity, int fragmentId) {
        return start(next(activity, fragmentId));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    protected static <T extends View> T view(Activity activity, int id) {
        T view = (T) activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
        idle();
    }

    protected static void click(Activity activity, int id) {
        view(activity, id).performClick();
        idle();
    }

    /** Picks the spinner's entry with that text. */
    protected static void select(Activity activity, int id, String item) {
        Spinner spinner = view(activity, id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    protected static List<String> items(Activity activity, int id) {
        Spinner spinner = view(activity, id);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** The texts of each row the list shows now, a row's texts joined by spaces. */
    protected static List<String> shown(Activity activity) {
        return shown(activity, R.id.list);
    }

    protected static List<String> shown(Activity activity, int listId) {
        ListView list = view(activity, listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += " " + texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /** Types into the list's filter; the filter queries on a thread of its own, then the list changes. */
    protected static List<String> filter(Activity activity, String text) throws InterruptedException {
        type(activity, R.id.filterText, text);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle();
        }
        return shown(activity);
    }

    /** Taps the list's row that shows this text. */
    protected static void tapRow(Activity activity, String text) {
        ListView list = view(activity, R.id.list);
        int position = shown(activity).indexOf(text);
        assertTrue(text + " is not shown", position >= 0 && list.getAdapter().isEnabled(position));
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Taps the date field and sets the date in the picker it opens. */
    protected static void pickDate(Activity activity, int id, Calendar date) {
        click(activity, id);
        pick(date);
    }

    /**
     * Opens the screen, opens the date picker of field id, recreates the activity with the picker
     * open, as a rotation does, and picks the date in the picker that comes back.
     */
    protected static MainActivity pickDateAcrossARecreate(Intent intent, int id, Calendar date) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        click(controller.get(), id);
        controller.recreate();
        idle();
        pick(date);
        return controller.get();
    }

    private static void pick(Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Apollo's tasks Design, from a Monday in December on Ravi, and Build, four weeks later in
     * January on buildResource, each of those efforts and days; returns the December Monday.
     */
    protected Calendar tasksAcrossTheTurnOfTheYear(String buildResource, String efforts, String days) {
        Calendar december = decemberMonday();
        Calendar january = plusDays(december, 28);
        addTask("Design", "Apollo", efforts, december);
        addTask("Build", "Apollo", efforts, january);
        addAssignment("Ravi", "Apollo", "Design", december, days);
        addAssignment(buildResource, "Apollo", "Build", january, days);
        return december;
    }

    /** A Monday in mid-December ahead; four weeks later is a Monday in the January after it. */
    private static Calendar decemberMonday() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, 1);
        date.set(date.get(Calendar.YEAR), Calendar.DECEMBER, 15);
        while (date.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        return date;
    }

    /**
     * A Monday some weeks ahead, so that the pickers' range check passes and weekdays are fixed; its
     * day of the month, and a week later's, exists in every month.
     */
    protected static Calendar monday(int weeksAhead) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 7 * weeksAhead);
        while (date.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY || date.get(Calendar.DAY_OF_MONTH) > 21) {
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        return date;
    }

    protected static String format(Calendar date) {
        return new SimpleDateFormat("MM/dd/yy").format(date.getTime());
    }

    protected static Calendar plusDays(Calendar date, int days) {
        Calendar later = (Calendar) date.clone();
        later.add(Calendar.DAY_OF_MONTH, days);
        return later;
    }

    /** Title of the alert showing now, or null. */
    protected static String alertTitle() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing() ? shadowOf(alert).getTitle().toString() : null;
    }

    protected static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses OK on the confirmation showing now. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Every row the query gives, each as its columns' text joined by "|". */
    protected static List<String> rows(String sql, String... args) {
        Cursor cursor = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(i == 0 ? "" : "|").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    protected static String row(String sql, String... args) {
        List<String> rows = rows(sql, args);
        assertEquals(sql, 1, rows.size());
        return rows.get(0);
    }

    // The records the jobs need, each added through its own add screen.

    protected void addRole(String role, String monthlyCost, String hourlyRate) {
        MainActivity activity = start(81);
        type(activity, R.id.rolenameinaddrole, role);
        type(activity, R.id.monthlycostinaddrole, monthlyCost);
        type(activity, R.id.hourlyrateinaddrole, hourlyRate);
        click(activity, R.id.addbuttoninaddrole);
        next(activity, 8);
    }

    protected void addProject(String name, String revenue, String type) {
        MainActivity activity = start(61);
        type(activity, R.id.projectnameinaddproject, name);
        type(activity, R.id.currrevenueinaddproject, revenue);
        type(activity, R.id.accountcountryinaddproject, "India");
        select(activity, R.id.projecttypeinaddproject, type);
        click(activity, R.id.addbutton);
        next(activity, 6);
    }

    protected void addResource(String firstName, String title, String project) {
        MainActivity activity = start(22);
        type(activity, R.id.addempfirstname, firstName);
        type(activity, R.id.addemplastname, "Raman");
        type(activity, R.id.addempacf2id, "C100");
        type(activity, R.id.addempcity, "Chennai");
        type(activity, R.id.addempebixid, "E200");
        type(activity, R.id.addempofficephone, "044-555-1234567");
        type(activity, R.id.addempcellphone, "098-765-4321012");
        type(activity, R.id.addempemail, firstName.toLowerCase() + "@example.com");
        type(activity, R.id.addempslfmanager, "Meena");
        select(activity, R.id.addemptitle, title);
        select(activity, R.id.addempproject, project);
        click(activity, R.id.adddonebutton);
        next(activity, 3);
    }

    protected void addTask(String name, String project, String efforts, Calendar startDate) {
        MainActivity activity = start(31);
        type(activity, R.id.addtaskdetail, name);
        select(activity, R.id.addtaskprojectname, project);
        type(activity, R.id.addtasktype, "Build");
        select(activity, R.id.addtaskpriority, "High");
        pickDate(activity, R.id.addtaskstartdate, startDate);
        type(activity, R.id.addtaskestimatedefforts, efforts);
        click(activity, R.id.addbutton);
        next(activity, 4);
    }

    /** Opens Add assignment from the resource's Assign button, as the app does. */
    protected MainActivity openAddAssignment(String firstName) {
        String id = row("SELECT _id FROM employee WHERE firstName = ?", firstName);
        MainActivity details = start(20, "RES_ID", Integer.parseInt(id));
        click(details, R.id.assignresbutton);
        return follow(details, 40);
    }

    protected MainActivity fillAssignment(String firstName, String project, String task, Calendar startDate, String days) {
        MainActivity activity = openAddAssignment(firstName);
        select(activity, R.id.resassignproject, project);
        select(activity, R.id.resassigntaskname, task);
        pickDate(activity, R.id.resassignstartdate, startDate);
        type(activity, R.id.resassignnumdaysassigned, days);
        return activity;
    }

    protected void addAssignment(String firstName, String project, String task, Calendar startDate, String days) {
        MainActivity activity = fillAssignment(firstName, project, task, startDate, days);
        click(activity, R.id.resassignbutton);
        next(activity, 5);
    }
}
