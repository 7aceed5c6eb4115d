/*
 * Robolectric checks of the project and role screens. Projects are listed (id 6), added (61),
 * shown and updated (60), and roles are listed (8), added (81) and shown (80). Adds are refused on
 * empty, out-of-range, too-long or duplicate input, and nothing is saved or opened then. Deletes
 * are refused while a task or employee still uses the row, and otherwise go through after a
 * confirmation. Project details recompute effort, dates, cost and revenue from tasks and
 * assignments. Baselining stamps today's date, and turning it off removes the stored revisions.
 */
package com.cybelix.venkatesanr.banyan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Calendar;

public class ProjectRoleTest extends ScreenTest {

    @Test
    public void projectListFiltersByNameClearsAndOpensDetailsAndAdd() throws Exception {
        addProject("Apollo", "50000", "Fixed Cost");
        addProject("Mobile App", "20000", "Hourly Charged");
        MainActivity list = start(6);
        assertEquals("Projects", title(list));
        assertEquals(asList("Apollo", "Mobile App"), shown(list));
        // The filter ignores case: "app" matches Mobile App but not Apollo.
        assertEquals(asList("Mobile App"), filter(list, "app"));
        assertEquals(asList("Apollo", "Mobile App"), filter(list, ""));
        tapRow(list, "Mobile App");
        // Tapping the second row passes its row id, 2, to project details.
        assertEquals(2, next(list, 60).getIntExtra("PROJECT_ID", 0));
        // The add button leads to Add Project (id 61).
        click(list, R.id.adddonebutton);
        next(list, 61);
    }

    @Test
    public void addProjectInsertsTheNextRowAndOpensTheList() {
        addProject("Apollo", "50000", "Fixed Cost");
        addProject("Zeus", "1200", "Hourly Charged");
        // A new project starts with 0 effort, 0 cost and not baselined, and ids are given in
        // insertion order.
        assertEquals(asList("1|Apollo|50000|Fixed Cost|India|USD|0|0|No", "2|Zeus|1200|Hourly Charged|India|USD|0|0|No"),
                rows("SELECT _id, projectName, currRevenueEstimate, projectType, accountCountry, projectCurrency, "
                        + "currEffortHours, currResourceCost, baselined FROM projectlist"));
    }

    @Test
    public void addProjectRefusesAnEmptyFieldAndARevenueOutOfRange() {
        MainActivity add = start(61);
        assertEquals(asList("Fixed Cost", "Hourly Charged"), items(add, R.id.projecttypeinaddproject));
        type(add, R.id.projectnameinaddproject, "Apollo");
        type(add, R.id.accountcountryinaddproject, "India");
        // The revenue is left empty, so the add is refused.
        click(add, R.id.addbutton);
        assertEquals("Add Alert", alertTitle());

        EditText revenue = view(add, R.id.currrevenueinaddproject);
        // The revenue error is checked as the text changes. The range is 1 to 1000000000, so
        // 999999999 passes and 0 fails.
        type(add, R.id.currrevenueinaddproject, "999999999");
        assertNull(revenue.getError());
        type(add, R.id.currrevenueinaddproject, "0");
        assertEquals("Estimated revenue should be between 1 and 1000000000", revenue.getError().toString());
        click(add, R.id.addbutton);
        assertEquals("Add Alert", alertTitle());
        assertEquals(0, rows("SELECT * FROM projectlist").size());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void addProjectRefusesATooLongNameAfterTheLaterFieldsAreValid() {
        MainActivity add = start(61);
        // The later fields are valid here, so only the 27-character name causes the refusal.
        type(add, R.id.projectnameinaddproject, "Apollo Moon Landing Mission");
        type(add, R.id.currrevenueinaddproject, "50000");
        type(add, R.id.accountcountryinaddproject, "India");
        click(add, R.id.addbutton);
        assertEquals("Add Alert", alertTitle());
        assertEquals(0, rows("SELECT * FROM projectlist").size());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void projectDetailsShowTheFiguresOfItsTasksAndAssignments() {
        addRole("Developer", "6000", "50");
        addProject("Apollo", "50000", "Hourly Charged");
        addResource("Ravi", "Developer", "Apollo");
        Calendar monday = monday(2);
        addTask("Design", "Apollo", "40", monday);
        addAssignment("Ravi", "Apollo", "Design", monday, "5");

        MainActivity details = start(60, "PROJECT_ID", 1);
        assertEquals("Project Details", title(details));
        assertEquals("Apollo", text(details, R.id.projectnameinprojectdetails));
        assertEquals("Hourly Charged", text(details, R.id.projecttypeinprojectdetails));
        // Effort is the task's 40 h. The end is the last day of Ravi's 5 days, monday + 4.
        assertEquals("40", text(details, R.id.curreffortsinprojectdetails));
        assertEquals(format(monday), text(details, R.id.currstartdateinprojectdetails));
        assertEquals(format(plusDays(monday, 4)), text(details, R.id.currenddateinprojectdetails));
        // The cost is 5 × 200 = 1000, and the Hourly Charged revenue is 5 × 8 × 50 = 2000.
        assertEquals("1000", text(details, R.id.currresourcecostinprojectdetails));
        assertEquals("2000", text(details, R.id.currrevenueinprojectdetails));
        assertEquals("Incomplete", text(details, R.id.currstatusinprojectdetails));
        assertEquals("India", text(details, R.id.accountcountryinprojectdetails));
        assertEquals("USD", text(details, R.id.projectcurrencyinprojectdetails));
        assertEquals("0", text(details, R.id.revisionsinprojectdetails));
        assertEquals("No", ((Spinner) view(details, R.id.baselineinprojectdetails)).getSelectedItem());
    }

    @Test
    public void projectDetailsTakeTheFirstStartAndLastEndAcrossTheTurnOfTheYear() {
        addRole("Developer", "6000", "50");
        addProject("Apollo", "50000", "Fixed Cost");
        addResource("Ravi", "Developer", "Apollo");
        // The start must be the December date and the end the date 28 days later in January, not
        // the larger text.
        Calendar december = tasksAcrossTheTurnOfTheYear("Ravi", "8", "1");
        Calendar january = plusDays(december, 28);

        MainActivity details = start(60, "PROJECT_ID", 1);
        assertEquals(format(december), text(details, R.id.currstartdateinprojectdetails));
        assertEquals(format(january), text(details, R.id.currenddateinprojectdetails));
    }

    @Test
    public void updateProjectSavesRevenueAndBaselineAndNoDropsTheRevisions() {
        addProject("Apollo", "50000", "Fixed Cost");
        MainActivity details = start(60, "PROJECT_ID", 1);
        type(details, R.id.currrevenueinprojectdetails, "60000");
        select(details, R.id.baselineinprojectdetails, "Yes");
        click(details, R.id.updatebaselinebutton);
        next(details, 6);
        // Baselining records today's date in MM/dd/yy.
        assertEquals("60000|Yes|" + format(Calendar.getInstance()),
                row("SELECT currRevenueEstimate, baselined, baselineDate FROM projectlist"));

        // A task added after baselining shows up as one plan revision.
        addTask("Design", "Apollo", "40", monday(2));
        details = start(60, "PROJECT_ID", 1);
        assertEquals("1", text(details, R.id.revisionsinprojectdetails));
        // Setting baseline back to No asks for confirmation. Once confirmed, it sets baselined to
        // No and clears planrevision.
        select(details, R.id.baselineinprojectdetails, "No");
        click(details, R.id.updatebaselinebutton);
        assertEquals("Remove Baseline Alert", alertTitle());
        confirm();
        next(details, 6);
        assertEquals("No", row("SELECT baselined FROM projectlist"));
        assertEquals(0, rows("SELECT * FROM planrevision").size());
    }

    @Test
    public void updateProjectRefusesARevenueOutOfRangeAndKeepsTheStoredOne() {
        addProject("Apollo", "50000", "Fixed Cost");
        MainActivity details = start(60, "PROJECT_ID", 1);
        // A revenue of 0 is refused on update, and the stored 50000 is kept.
        type(details, R.id.currrevenueinprojectdetails, "0");
        click(details, R.id.updatebaselinebutton);
        assertEquals("Update Alert", alertTitle());
        assertEquals("50000", row("SELECT currRevenueEstimate FROM projectlist"));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void deleteProjectIsRefusedWhileATaskUsesItAndDeletesAfterConfirming() {
        addProject("Apollo", "50000", "Fixed Cost");
        addProject("Zeus", "1200", "Fixed Cost");
        addTask("Design", "Apollo", "40", monday(2));

        // Apollo still has a task, so its delete is refused with an alert.
        MainActivity apollo = start(60, "PROJECT_ID", 1);
        click(apollo, R.id.deletebutton);
        assertEquals("Delete Alert", alertTitle());
        assertTrue(alertMessage().startsWith("This project has tasks"));
        assertNull(shadowOf(apollo).getNextStartedActivity());

        MainActivity zeus = start(60, "PROJECT_ID", 2);
        click(zeus, R.id.deletebutton);
        assertEquals("Are you sure you want to delete the project?", alertMessage());
        confirm();
        next(zeus, 6);
        assertEquals(asList("Apollo"), rows("SELECT projectName FROM projectlist"));
    }

    @Test
    public void deleteOnTheDetailsOfAProjectOrRoleNoLongerThereDoesNothing() {
        // No rows exist, so id 1 points at nothing and delete shows no alert.
        MainActivity project = start(60, "PROJECT_ID", 1);
        click(project, R.id.deletebutton);
        assertNull(alertTitle());
        assertNull(shadowOf(project).getNextStartedActivity());

        MainActivity role = start(80, "ROLE_ID", 1);
        click(role, R.id.deletebuttoninroledetails);
        assertNull(alertTitle());
        assertNull(shadowOf(role).getNextStartedActivity());
    }

    @Test
    public void roleListGroupsByFirstWordFiltersClearsAndOpensDetailsAndAdd() throws Exception {
        addRole("Senior Dev", "6000", "50");
        addRole("Test Lead", "5000", "40");
        addRole("Senior QA", "7000", "45");
        MainActivity list = start(8);
        assertEquals("Roles", title(list));
        // Roles are grouped under the first word of their name, with a header row for each group.
        assertEquals(asList("Senior", "Senior Dev", "Senior QA", "Test", "Test Lead"), shown(list));
        tapRow(list, "Senior QA");
        // Senior QA was the third role added, so it has ROLE_ID 3.
        assertEquals(3, next(list, 80).getIntExtra("ROLE_ID", 0));
        click(list, R.id.adddonebutton);
        next(list, 81);

        list = start(8);
        assertEquals(asList("Senior QA"), filter(list, "QA"));
        // Monthly cost and hourly rate take part in the filter as well as the name.
        assertEquals(asList("Senior QA"), filter(list, "7000"));
        assertEquals(asList("Test Lead"), filter(list, "40"));
        // An empty filter returns the roles in insertion order, without the group headers.
        assertEquals(asList("Senior Dev", "Test Lead", "Senior QA"), filter(list, ""));
    }

    @Test
    public void addRoleInsertsARowAndRefusesAnExistingNameAndAnEmptyField() {
        addRole("Developer", "6000", "50");
        // The row columns are id, role, monthly cost and hourly rate.
        assertEquals("1|Developer|6000|50", row("SELECT * FROM roleconfig"));

        MainActivity add = start(81);
        // Reusing an existing role name is refused with its own message.
        type(add, R.id.rolenameinaddrole, "Developer");
        type(add, R.id.monthlycostinaddrole, "100");
        type(add, R.id.hourlyrateinaddrole, "10");
        click(add, R.id.addbuttoninaddrole);
        assertEquals("Given role already exists. Please provide a different unique role!", alertMessage());

        add = start(81);
        // The hourly rate is left empty, so the add is refused.
        type(add, R.id.rolenameinaddrole, "Tester");
        type(add, R.id.monthlycostinaddrole, "100");
        click(add, R.id.addbuttoninaddrole);
        assertEquals("Add Alert", alertTitle());
        assertEquals(1, rows("SELECT * FROM roleconfig").size());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void addRoleRefusesATooLongNameAfterValidCosts() {
        MainActivity add = start(81);
        // The name is 25 characters long. It is refused even though both costs are valid.
        type(add, R.id.rolenameinaddrole, "Senior Software Developer");
        type(add, R.id.monthlycostinaddrole, "6000");
        type(add, R.id.hourlyrateinaddrole, "50");
        click(add, R.id.addbuttoninaddrole);
        assertEquals("Add Alert", alertTitle());
        assertEquals(0, rows("SELECT * FROM roleconfig").size());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void roleDetailsShowTheRole() {
        addRole("Developer", "6000", "50");
        MainActivity details = start(80, "ROLE_ID", 1);
        assertEquals("Role Details", title(details));
        assertEquals("Developer", text(details, R.id.roleinroledetails));
        assertEquals("6000", text(details, R.id.avgmonthlycostinroledetails));
        assertEquals("50", text(details, R.id.hourlyrateinroledetails));
    }

    @Test
    public void deleteRoleIsRefusedWhileAnEmployeeHoldsItAndDeletesAfterConfirming() {
        addRole("Developer", "6000", "50");
        addRole("Tester", "5000", "40");
        addProject("Apollo", "50000", "Fixed Cost");
        addResource("Ravi", "Developer", "Apollo");

        // Developer is held by Ravi, so deleting it is refused. Tester is held by no one and is
        // deleted after confirming.
        MainActivity developer = start(80, "ROLE_ID", 1);
        click(developer, R.id.deletebuttoninroledetails);
        assertTrue(alertMessage().startsWith("This role has been assigned to resources"));

        MainActivity tester = start(80, "ROLE_ID", 2);
        click(tester, R.id.deletebuttoninroledetails);
        confirm();
        next(tester, 8);
        assertEquals(asList("Developer"), rows("SELECT role FROM roleconfig"));
    }
}
