/*
 * Tests the resource screens end to end, driving them through the ScreenTest helpers. Each test
 * seeds roles, a project and resources through the app's own add screens. It then starts
 * MainActivity on a fragment id: 3 for the list, 20 for details, 21 for update and 22 for add.
 * Checks cover the action bar title, the rows shown, alert texts, the intent each button starts,
 * and the employee table read back with SQL. Screens share nothing but the database, so a test's
 * setup calls must come before the screens that read those records.
 */
package com.cybelix.venkatesanr.banyan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Calendar;

public class ResourceTest extends ScreenTest {

    /**
     * Both roles and the project must exist before any resource is added, because select throws an
     * AssertionError when the title or project spinner doesn't offer the entry.
     */
    private void rolesAndProject() {
        addRole("Developer", "6000", "50");
        addRole("Tester", "4500", "30");
        addProject("Apollo", "50000", "Fixed Cost");
    }

    @Test
    public void resourceListGroupsByTitleFiltersClearsAndOpensDetailsAndAdd() throws Exception {
        rolesAndProject();
        // Resources are inserted as Ravi, Anu, then Kumar, so the test expects ids 1, 2 and 3 in
        // that order; Kumar is then tapped and must carry RES_ID 3.
        addResource("Ravi", "Tester", "Apollo");
        addResource("Anu", "Developer", "Apollo");
        addResource("Kumar", "Developer", "Apollo");
        MainActivity list = start(3);
        assertEquals("Resources", title(list));
        // Rows are grouped under a title header that shows only the title text, and the Developer
        // group comes first even though Ravi, a Tester, was added first.
        assertEquals(asList("Developer", "Anu Raman", "Kumar Raman", "Tester", "Ravi Raman"), shown(list));
        // tapRow also asserts that the row is enabled, so only an employee row, not a header, can
        // be tapped here.
        tapRow(list, "Kumar Raman");
        assertEquals(3, next(list, 20).getIntExtra("RES_ID", 0));
        // The list's add button shares the id adddonebutton with the add form and opens fragment
        // 22.
        click(list, R.id.adddonebutton);
        next(list, 22);

        list = start(3);
        // Filtered rows drop the headers and join the name with the title, so "Test" matches
        // Tester through the title. An empty filter lists all three in insertion order, ungrouped.
        assertEquals(asList("Anu Raman Developer"), filter(list, "Anu"));
        assertEquals(asList("Ravi Raman Tester"), filter(list, "Test"));
        assertEquals(asList("Ravi Raman Tester", "Anu Raman Developer", "Kumar Raman Developer"), filter(list, ""));
    }

    @Test
    public void addResourceInsertsTheRowAndOpensTheList() {
        rolesAndProject();
        MainActivity add = start(22);
        // Both spinners offer None first, ahead of the stored roles and projects.
        assertEquals(asList("None", "Developer", "Tester"), items(add, R.id.addemptitle));
        assertEquals(asList("None", "Apollo"), items(add, R.id.addempproject));
        addResource("Ravi", "Developer", "Apollo");
        // Columns run id, names, client id, title, city, second id, phones, email, project and
        // manager, and then two columns that hold empty text. A null column would append the word
        // null instead.
        assertEquals("1|Ravi|Raman|C100|Developer|Chennai|E200|044-555-1234567|098-765-4321012|ravi@example.com|Apollo|Meena||",
                row("SELECT * FROM employee"));
    }

    @Test
    public void addResourceRefusesAMissingFirstNameNoneAndAnExistingFirstName() {
        rolesAndProject();
        MainActivity add = start(22);
        select(add, R.id.addemptitle, "Developer");
        select(add, R.id.addempproject, "Apollo");
        // No first name was typed, so the add is refused with an alert.
        click(add, R.id.adddonebutton);
        assertEquals("Add Alert", alertTitle());

        type(add, R.id.addempfirstname, "Ravi");
        // A first name alone isn't enough: with None as the title the same required-fields message
        // shows, and nothing is inserted.
        select(add, R.id.addemptitle, "None");
        click(add, R.id.adddonebutton);
        assertEquals("Please fill all the required fields with valid data", alertMessage());
        assertEquals(0, rows("SELECT * FROM employee").size());

        // A first name already stored is refused even with a different title; no row is added and
        // no screen is started.
        addResource("Ravi", "Developer", "Apollo");
        add = start(22);
        type(add, R.id.addempfirstname, "Ravi");
        select(add, R.id.addemptitle, "Tester");
        select(add, R.id.addempproject, "Apollo");
        click(add, R.id.adddonebutton);
        assertEquals("Given first name already exists. Please provide a different unique first name!", alertMessage());
        assertEquals(1, rows("SELECT * FROM employee").size());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void addResourceRefusesATooLongFirstNameAfterAValidLaterField() {
        rolesAndProject();
        MainActivity add = start(22);
        // "Ravichandran Venkatesan" has 23 characters and is refused even though the city typed
        // after it is valid.
        type(add, R.id.addempfirstname, "Ravichandran Venkatesan");
        type(add, R.id.addempcity, "Chennai");
        select(add, R.id.addemptitle, "Developer");
        select(add, R.id.addempproject, "Apollo");
        click(add, R.id.adddonebutton);
        assertEquals("Add Alert", alertTitle());
        assertEquals(0, rows("SELECT * FROM employee").size());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void emailAndPhoneAreCheckedAgainstTheirPatterns() {
        rolesAndProject();
        MainActivity add = start(22);
        EditText email = view(add, R.id.addempemail);
        EditText office = view(add, R.id.addempofficephone);
        EditText cell = view(add, R.id.addempcellphone);
        // Each field is checked as its text changes. Surrounding spaces pass, and an empty email
        // or office phone passes, but an empty cell phone is marked Required.
        type(add, R.id.addempemail, " john.smith@example.com ");
        assertNull(email.getError());
        type(add, R.id.addempemail, "");
        assertNull(email.getError());
        type(add, R.id.addempofficephone, "");
        assertNull(office.getError());
        type(add, R.id.addempcellphone, "");
        assertEquals("Required", cell.getError().toString());
        type(add, R.id.addempcellphone, "044-555-1234567");
        assertNull(cell.getError());
        type(add, R.id.addempofficephone, "12345");
        assertEquals("Invalid Phone #", office.getError().toString());
        type(add, R.id.addempemail, "abc");
        assertEquals("Invalid email", email.getError().toString());

        // An invalid email blocks saving even when every required field and spinner is filled.
        type(add, R.id.addempfirstname, "Ravi");
        type(add, R.id.addempemail, "ravi@");
        select(add, R.id.addemptitle, "Developer");
        select(add, R.id.addempproject, "Apollo");
        click(add, R.id.adddonebutton);
        assertEquals("Add Alert", alertTitle());
        assertEquals(0, rows("SELECT * FROM employee").size());
    }

    @Test
    public void resourceDetailsShowTheEmployeeAndStartEachContactAction() {
        rolesAndProject();
        addResource("Ravi", "Developer", "Apollo");
        MainActivity details = start(20, "RES_ID", 1);
        assertEquals("Resource Details", title(details));
        assertEquals("Ravi Raman", text(details, R.id.employeename));
        assertEquals("Developer", text(details, R.id.role));
        assertEquals("C100", text(details, R.id.clientid));
        assertEquals("Apollo", text(details, R.id.project));
        assertEquals("Meena", text(details, R.id.clientmanager));
        // Office gives one call action, and the cell number gives both a call action and an SMS
        // action, followed by email.
        assertEquals(asList("Call office 044-555-1234567", "Call mobile 098-765-4321012", "SMS 098-765-4321012",
                "Email ravi@example.com"), shown(details, R.id.picklist));

        ListView actions = view(details, R.id.picklist);
        String[][] expected = {
                {Intent.ACTION_CALL, "tel:044-555-1234567"},
                {Intent.ACTION_CALL, "tel:098-765-4321012"},
                {Intent.ACTION_VIEW, "sms:098-765-4321012"}};
        // Positions 0 to 2 are checked against expected for action and data URI; position 3,
        // email, carries the address in an EXTRA_EMAIL array instead of data.
        for (int position = 0; position < 4; position++) {
            actions.performItemClick(null, position, position);
            Intent intent = shadowOf(details).getNextStartedActivity();
            if (position < 3) {
                assertEquals(expected[position][0], intent.getAction());
                assertEquals(expected[position][1], intent.getData().toString());
            } else {
                assertEquals(Intent.ACTION_SEND, intent.getAction());
                assertArrayEquals(new String[]{"ravi@example.com"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
            }
        }
    }

    @Test
    public void updateResourceSavesTheFormWithTasksProjectsAndOverlapsFromItsAssignments() {
        rolesAndProject();
        addResource("Ravi", "Developer", "Apollo");
        // The Design assignment runs 3 days from Monday and Build runs 2 days from Tuesday, so the
        // two overlap.
        Calendar monday = monday(2);
        addTask("Design", "Apollo", "80", monday);
        addTask("Build", "Apollo", "80", monday);
        addAssignment("Ravi", "Apollo", "Design", monday, "3");
        addAssignment("Ravi", "Apollo", "Build", plusDays(monday, 1), "2");

        MainActivity details = start(20, "RES_ID", 1);
        click(details, R.id.updateresbutton);
        MainActivity update = follow(details, 21);
        assertEquals("Update Resource", title(update));
        assertEquals("Ravi", text(update, R.id.updateempfirstname));
        assertEquals("ravi@example.com", text(update, R.id.updateempemail));
        assertEquals("Developer", ((Spinner) view(update, R.id.updateemptitle)).getSelectedItem());
        type(update, R.id.updateemplastname, "Kumar");
        select(update, R.id.updateemptitle, "Tester");
        type(update, R.id.updateempcity, "Madurai");
        click(update, R.id.updatedonebutton);
        next(update, 3);
        // Stored text ends each entry with the platform line separator: the project, each task
        // name, and the overlap "Design&Build".
        String n = System.getProperty("line.separator");
        assertEquals("Ravi|Kumar|Tester|Madurai|Apollo" + n + "|Design" + n + "Build" + n + "|Design&Build" + n,
                row("SELECT firstName, lastName, title, city, project, taskList, allocStatus FROM employee"));
    }

    @Test
    public void updateResourceRefusesNoneAsTitle() {
        rolesAndProject();
        addResource("Ravi", "Developer", "Apollo");
        MainActivity update = start(21, "RES_ID", 1);
        // Here the update form's project field reads None, although the resource was added on
        // Apollo.
        assertEquals("None", text(update, R.id.updateempproject));
        select(update, R.id.updateemptitle, "None");
        click(update, R.id.updatedonebutton);
        assertEquals("Update Alert", alertTitle());
        // The refused update leaves the stored title at Developer.
        assertEquals("Developer", row("SELECT title FROM employee"));
    }

    @Test
    public void updateResourceRefusesAnInvalidPhoneAfterAValidEdit() {
        rolesAndProject();
        addResource("Ravi", "Developer", "Apollo");
        MainActivity update = start(21, "RES_ID", 1);
        // The invalid office phone is typed before a valid city, and it still blocks the save, so
        // both columns keep their added values.
        type(update, R.id.updateempofficephone, "12345");
        type(update, R.id.updateempcity, "Madurai");
        click(update, R.id.updatedonebutton);
        assertEquals("Update Alert", alertTitle());
        assertEquals("044-555-1234567|Chennai", row("SELECT officePhone, city FROM employee"));
    }

    @Test
    public void deleteResourceIsRefusedWhileAssignedAndDeletesAfterConfirming() {
        rolesAndProject();
        addResource("Ravi", "Developer", "Apollo");
        addResource("Anu", "Tester", "Apollo");
        addTask("Design", "Apollo", "80", monday(2));
        addAssignment("Ravi", "Apollo", "Design", monday(2), "3");

        MainActivity ravi = start(20, "RES_ID", 1);
        click(ravi, R.id.deleteresbutton);
        // Ravi holds an assignment, so delete shows this refusal instead of the confirmation.
        assertTrue(alertMessage().startsWith("This resource has been assigned"));

        MainActivity anu = start(20, "RES_ID", 2);
        click(anu, R.id.deleteresbutton);
        assertEquals("Are you sure you want to delete the resource?", alertMessage());
        // Anu has no assignment; pressing OK deletes her and opens the list, leaving only Ravi.
        confirm();
        next(anu, 3);
        assertEquals(asList("Ravi"), rows("SELECT firstName FROM employee"));
    }

    @Test
    public void assignOpensAddAssignmentForTheResource() {
        rolesAndProject();
        addResource("Ravi", "Developer", "Apollo");
        MainActivity details = start(20, "RES_ID", 1);
        click(details, R.id.assignresbutton);
        // Assign passes the first name as RES_NAME to fragment 40, and starting that intent shows
        // the name on Add Assignment.
        Intent intent = next(details, 40);
        assertEquals("Ravi", intent.getStringExtra("RES_NAME"));
        MainActivity add = start(intent);
        assertEquals("Add Assignment", title(add));
        assertEquals("Ravi", text(add, R.id.resassignempname));
    }
}
