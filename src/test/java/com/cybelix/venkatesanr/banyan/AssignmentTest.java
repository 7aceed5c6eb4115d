/*
 * Robolectric checks of the assignment screens and of the figures an assignment changes in other
 * tables. These are the task's allocation, status and deadline, the project's cost, revenue, end
 * date and status, and the employee's task list. Most tests build a team with team() or
 * assigned(), act through a screen opened by fragment id (41 list, 42 details, 43 update), and
 * read the tables back with SQL. The expected numbers follow from the role rates. For example,
 * Ravi costs 6000 / 30 = 200 a day and bills 8 hours a day at 50. Anu costs 150 a day and bills at
 * 30.
 */
package com.cybelix.venkatesanr.banyan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class AssignmentTest extends ScreenTest {

    /**
     * This start date is shared by every test in the class, and all expected dates are built from
     * it with plusDays and format.
     */
    private final Calendar monday = monday(2);

    /** Apollo, charged by the hour, with Ravi (developer, 6000 a month, 50 an hour) and Anu (tester, 4500, 30). */
    private void team() {
        // The monthly cost and the hourly rate decide every expected cost and revenue in this
        // class. For example, 3 days of Developer cost 3 × 200 = 600.
        addRole("Developer", "6000", "50");
        addRole("Tester", "4500", "30");
        addProject("Apollo", "50000", "Hourly Charged");
        addResource("Ravi", "Developer", "Apollo");
        addResource("Anu", "Tester", "Apollo");
    }

    /** The team, the task Design of that many hours from monday, and Ravi on it for 3 days. */
    private void assigned(String efforts) {
        team();
        addTask("Design", "Apollo", efforts, monday);
        addAssignment("Ravi", "Apollo", "Design", monday, "3");
    }

    private static String task() {
        // The columns come back as one pipe-joined string, for example 60|Incomplete|11/30/99.
        return row("SELECT allocStatus, status, deadline FROM tasklist WHERE taskDetail = 'Design'");
    }

    private static String project() {
        // The string is status, resource cost, revenue estimate and end date, pipe-joined.
        return row("SELECT currStatus, currResourceCost, currRevenueEstimate, currEndDate FROM projectlist WHERE projectName = 'Apollo'");
    }

    @Test
    public void assignmentListGroupsByProjectAndTaskFiltersAndOpensDetails() throws Exception {
        team();
        addProject("Zeus", "1200", "Fixed Cost");
        addTask("Design", "Apollo", "80", monday);
        addTask("Build", "Apollo", "80", monday);
        addTask("Deploy", "Zeus", "80", monday);
        addAssignment("Ravi", "Apollo", "Design", monday, "3");
        addAssignment("Anu", "Apollo", "Design", monday, "2");
        addAssignment("Anu", "Apollo", "Build", monday, "7");
        // The Zeus assignment starts a week later, so that a date filter can select it alone.
        addAssignment("Ravi", "Zeus", "Deploy", plusDays(monday, 7), "4");

        MainActivity list = start(5);
        assertEquals("Assignments", title(list));
        // Projects come first, then their tasks sorted by name (Build before Design), then the
        // employees under each task sorted by name.
        assertEquals(asList("Apollo", "Build", "Anu", "Design", "Anu", "Ravi", "Zeus", "Deploy", "Ravi"), shown(list));
        // The first Ravi row belongs to Apollo/Design, which was inserted first, so the details
        // screen gets ASSIGNMENT_ID 1.
        tapRow(list, "Ravi");
        assertEquals(1, next(list, 42).getIntExtra("ASSIGNMENT_ID", 0));

        // Fragment id 41 is expected to show the same assignment list as id 5.
        list = start(41);
        assertTrue(screen(list) instanceof AssignmentListFragment);
        assertEquals(asList("Ravi"), filter(list, "Zeus"));
        // Filtering by a name returns both of Anu's assignments.
        assertEquals(asList("Anu", "Anu"), filter(list, "Anu"));
        assertEquals(asList("Anu"), filter(list, "Build"));
        // The days column also takes part in the filter, so "7" matches only Anu's 7-day Build
        // row.
        assertEquals(asList("Anu"), filter(list, "7"));
        assertEquals(asList("Ravi"), filter(list, format(plusDays(monday, 7))));
        // An empty filter gives back all four assignment rows, with no header rows.
        assertEquals(4, filter(list, "").size());
    }

    @Test
    public void assignmentListStartsATaskHeaderForEachProjectEvenWithTheSameTaskName() {
        team();
        addProject("Zeus", "1200", "Fixed Cost");
        addTask("Design", "Apollo", "80", monday);
        addAssignment("Ravi", "Apollo", "Design", monday, "3");
        addAssignment("Anu", "Zeus", "Design", monday, "2");
        // Zeus gets its own Design header even though both tasks are named Design. A header is
        // started for each project, not only when the task name changes.
        assertEquals(asList("Apollo", "Design", "Ravi", "Zeus", "Design", "Anu"), shown(start(5)));
    }

    @Test
    public void addAssignmentInsertsItsCostAndRecomputesTaskProjectAndEmployee() {
        assigned("40");
        // The cost is 3 days × 200 = 600.
        assertEquals("1|Apollo|Design|Ravi|" + format(monday) + "|3|600|Incomplete", row("SELECT * FROM assignmentlist"));
        // 3 days × 8 h = 24 h of a 40 h task, which is 60%. The deadline stays 11/30/99 while the
        // task is not fully allocated.
        assertEquals("60|Incomplete|11/30/99", task());
        // The revenue of the Hourly Charged project is 3 × 8 × 50 = 1200.
        assertEquals("Incomplete|600|1200|11/30/99", project());
        assertEquals("Design;", row("SELECT taskList FROM employee WHERE firstName = 'Ravi'"));

        addAssignment("Anu", "Apollo", "Design", plusDays(monday, 3), "2");
        // Anu adds 2 × 8 = 16 h, so 40 of 40 h is 100%. The deadline becomes the last day of the
        // latest assignment, which is monday + 3 and then one more day, monday + 4.
        assertEquals("100|Incomplete|" + format(plusDays(monday, 4)), task());
        // The cost is 600 + 2 × 150 = 900, and the revenue is 1200 + 2 × 8 × 30 = 1680.
        assertEquals("Incomplete|900|1680|" + format(plusDays(monday, 4)), project());
    }

    @Test
    public void addAssignmentTakesTheLatestDeadlineAcrossYearsAsTheProjectEnd() {
        team();
        tasksAcrossTheTurnOfTheYear("Anu", "8", "1");
        String end = row("SELECT currEndDate FROM projectlist");
        // As MM/dd/yy text, "12/.." is greater than "01/..". So a January end proves that the
        // project end follows date order, not text order.
        assertTrue(end.startsWith("01/"));
        assertEquals(row("SELECT deadline FROM tasklist WHERE taskDetail = 'Build'"), end);
    }

    @Test
    public void addAssignmentRefusesAFullTaskAnEmptyFieldAndNone() {
        team();
        addTask("Design", "Apollo", "16", monday);
        // 2 days × 8 h = 16 h fills the whole 16 h task, so any further assignment must be
        // refused.
        addAssignment("Ravi", "Apollo", "Design", monday, "2");

        MainActivity add = fillAssignment("Anu", "Apollo", "Design", monday, "1");
        click(add, R.id.resassignbutton);
        assertEquals("This task is already 100% assigned", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("SELECT * FROM assignmentlist").size());

        add = fillAssignment("Anu", "Apollo", "Design", monday, "1");
        // An empty day count must raise the Add Alert without saving anything.
        type(add, R.id.resassignnumdaysassigned, "");
        click(add, R.id.resassignbutton);
        assertEquals("Add Alert", alertTitle());
        type(add, R.id.resassignnumdaysassigned, "1");
        // A task left at None must be refused with the same message as an empty field.
        select(add, R.id.resassigntaskname, "None");
        click(add, R.id.resassignbutton);
        assertEquals("Please fill all the fields with valid data", alertMessage());
        assertEquals(1, rows("SELECT * FROM assignmentlist").size());
        // None of the refusals may leave the add screen.
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void addAssignmentRefusesTooManyDaysAfterAValidStartDate() {
        team();
        addTask("Design", "Apollo", "16", monday);
        MainActivity add = openAddAssignment("Ravi");
        select(add, R.id.resassignproject, "Apollo");
        select(add, R.id.resassigntaskname, "Design");
        // The 400 days are typed before the start date is picked. The refusal must still happen
        // once the date is valid.
        type(add, R.id.resassignnumdaysassigned, "400");
        pickDate(add, R.id.resassignstartdate, monday);
        click(add, R.id.resassignbutton);
        assertEquals("Add Alert", alertTitle());
        assertEquals(0, rows("SELECT * FROM assignmentlist").size());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void theStartDatePickerStillWorksAfterTheScreenTurnsWithItOpen() {
        team();
        String id = row("SELECT _id FROM employee WHERE firstName = 'Ravi'");
        // Resource details (id 20) for Ravi's row id lead through assignresbutton to the add
        // screen (id 40).
        MainActivity details = start(20, "RES_ID", Integer.parseInt(id));
        click(details, R.id.assignresbutton);
        // The date picked while the screen is rebuilt must still land in the start-date field.
        MainActivity add = pickDateAcrossARecreate(next(details, 40), R.id.resassignstartdate, monday);
        assertEquals("Add Assignment", title(add));
        assertEquals(format(monday), text(add, R.id.resassignstartdate));
    }

    @Test
    public void listAllOpensTheAssignmentList() {
        team();
        MainActivity add = openAddAssignment("Ravi");
        // The list-all button must lead to the assignment list (id 41).
        click(add, R.id.listallassignmentsbutton);
        assertTrue(screen(follow(add, 41)) instanceof AssignmentListFragment);
    }

    @Test
    public void aFullyAllocatedTaskStaysIncompleteWhileAnyAssignmentIsIncomplete() {
        assigned("40");
        MainActivity update = start(43, "ASSIGNMENT_ID", 1);
        // Ravi's assignment is marked Complete before Anu's is added.
        select(update, R.id.updateassignstatus, "Complete");
        click(update, R.id.updatedonebutton);

        addAssignment("Anu", "Apollo", "Design", plusDays(monday, 3), "2");
        assertEquals("Complete", row("SELECT status FROM assignmentlist WHERE _id = 1"));
        // The task reaches 100% but stays Incomplete, because Anu's assignment is still
        // Incomplete.
        assertEquals("100|Incomplete|" + format(plusDays(monday, 4)), task());
        assertEquals("Incomplete", row("SELECT currStatus FROM projectlist"));
    }

    @Test
    public void assignmentDetailsShowTheAssignmentAndItsCost() {
        assigned("40");
        MainActivity details = start(42, "ASSIGNMENT_ID", 1);
        assertEquals("Assignment Details", title(details));
        assertEquals("Ravi", text(details, R.id.assigndetailsempname));
        assertEquals("Apollo", text(details, R.id.assigndetailsprojectname));
        assertEquals("Design", text(details, R.id.assigndetailstaskname));
        assertEquals(format(monday), text(details, R.id.assigndetailsstartdate));
        assertEquals("3", text(details, R.id.assigndetailsnumdaysassigned));
        // The stored cost of 600 is shown as is.
        assertEquals("600", text(details, R.id.assigneddetailscost));
        assertEquals("Incomplete", text(details, R.id.assigneddetailsstatus));
    }

    @Test
    public void updateAssignmentSavesItRecomputesAndOpensTheList() {
        // An 80 h task keeps the task under 100% after the update.
        assigned("80");
        MainActivity details = start(42, "ASSIGNMENT_ID", 1);
        click(details, R.id.assigndetailsupdatebutton);
        MainActivity update = follow(details, 43);
        assertEquals("Update Assignment", title(update));
        assertEquals("Ravi", text(update, R.id.updateassignempname));
        pickDate(update, R.id.updateassignstartdate, plusDays(monday, 7));
        type(update, R.id.updateassignnumdaysassigned, "5");
        select(update, R.id.updateassignstatus, "Complete");
        click(update, R.id.updatedonebutton);
        next(update, 5);
        // 5 days × 200 = 1000 cost. The new start date and the Complete status are saved too.
        assertEquals("1|Apollo|Design|Ravi|" + format(plusDays(monday, 7)) + "|5|1000|Complete",
                row("SELECT * FROM assignmentlist"));
        // 5 × 8 = 40 of 80 h is 50%. The task is not full, so its deadline stays 11/30/99.
        assertEquals("50|Incomplete|11/30/99", task());
        // The revenue is 5 × 8 × 50 = 2000.
        assertEquals("Incomplete|1000|2000|11/30/99", project());
    }

    @Test
    public void updateAssignmentOfAFullTaskSavesFewerDays() {
        // A 24 h task is exactly full with Ravi's 3 days. The update must be allowed to lower
        // that.
        assigned("24");
        MainActivity update = start(43, "ASSIGNMENT_ID", 1);
        type(update, R.id.updateassignnumdaysassigned, "2");
        click(update, R.id.updatedonebutton);
        next(update, 5);
        assertEquals("2|400", row("SELECT numDaysAssigned, cost FROM assignmentlist"));
        // 2 × 8 = 16 of 24 h is 66.67%, stored as the whole number 66.
        assertEquals("66", row("SELECT allocStatus FROM tasklist WHERE taskDetail = 'Design'"));
    }

    @Test
    public void updateAssignmentMovedToAnotherTaskRecomputesTheOldTaskAndProject() {
        team();
        addProject("Zeus", "1200", "Fixed Cost");
        addTask("Design", "Apollo", "40", monday);
        addTask("Deploy", "Zeus", "40", monday);
        addAssignment("Ravi", "Apollo", "Design", monday, "3");
        MainActivity update = start(43, "ASSIGNMENT_ID", 1);
        // Moving the assignment to Zeus/Deploy must empty the old task and project as well as fill
        // the new ones.
        select(update, R.id.updateassignprojectname, "Zeus");
        select(update, R.id.updateassigntaskname, "Deploy");
        click(update, R.id.updatedonebutton);
        next(update, 5);
        assertEquals("0|Incomplete|11/30/99", task());
        assertEquals("Incomplete|0|0|11/30/99", project());
        // Deploy gets 24 of 40 h, which is 60%, and Zeus takes the 600 cost.
        assertEquals("60", row("SELECT allocStatus FROM tasklist WHERE taskDetail = 'Deploy'"));
        assertEquals("600", row("SELECT currResourceCost FROM projectlist WHERE projectName = 'Zeus'"));
    }

    @Test
    public void updateAssignmentTakesTheLatestDeadlineAcrossAYearEndAsTheProjectEnd() {
        team();
        tasksAcrossTheTurnOfTheYear("Anu", "16", "2");
        MainActivity update = start(43, "ASSIGNMENT_ID", 1);
        // Saving with no edits still recomputes the project end, which must be the January
        // deadline.
        click(update, R.id.updatedonebutton);
        String buildDeadline = row("SELECT deadline FROM tasklist WHERE taskDetail = 'Build'");
        assertTrue(buildDeadline.startsWith("01/"));
        assertEquals(buildDeadline, row("SELECT currEndDate FROM projectlist"));
    }

    @Test
    public void updateAssignmentShowsAFailedSaveAndStays() {
        assigned("80");
        MainActivity resource = start(21, "RES_ID", 1);
        // The employee's first name is changed while the assignment still stores Ravi.
        type(resource, R.id.updateempfirstname, "Ravindra");
        click(resource, R.id.updatedonebutton);
        next(resource, 3);

        MainActivity update = start(43, "ASSIGNMENT_ID", 1);
        type(update, R.id.updateassignnumdaysassigned, "5");
        click(update, R.id.updatedonebutton);
        // After the rename the save is expected to fail, with an alert and no navigation.
        assertEquals("Update Alert", alertTitle());
        assertEquals("The assignment could not be saved", alertMessage());
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    @Test
    public void updateAssignmentRefusesAnEmptyField() {
        assigned("80");
        MainActivity update = start(43, "ASSIGNMENT_ID", 1);
        // An empty day count must leave the stored 3 days unchanged.
        type(update, R.id.updateassignnumdaysassigned, "");
        click(update, R.id.updatedonebutton);
        assertEquals("Update Alert", alertTitle());
        assertEquals("3", row("SELECT numDaysAssigned FROM assignmentlist"));
    }

    @Test
    public void updateAssignmentRefusesAnInvalidFieldAfterOtherEdits() {
        assigned("80");
        MainActivity update = start(43, "ASSIGNMENT_ID", 1);
        // The 400 days are refused even though the status was changed too.
        type(update, R.id.updateassignnumdaysassigned, "400");
        select(update, R.id.updateassignstatus, "Complete");
        click(update, R.id.updatedonebutton);
        assertEquals("Update Alert", alertTitle());
        assertEquals("3", row("SELECT numDaysAssigned FROM assignmentlist"));

        update = start(43, "ASSIGNMENT_ID", 1);
        // A start date three days before today is refused when it comes with a new day count. Both
        // stored columns must keep their old values.
        pickDate(update, R.id.updateassignstartdate, plusDays(Calendar.getInstance(), -3));
        type(update, R.id.updateassignnumdaysassigned, "5");
        click(update, R.id.updatedonebutton);
        assertEquals("Update Alert", alertTitle());
        assertEquals(format(monday) + "|3", row("SELECT startDate, numDaysAssigned FROM assignmentlist"));
    }

    @Test
    public void updateAssignmentKeepsItsDatePickerWhenTheScreenIsRecreated() {
        assigned("80");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("FRAGMENT_ID", 43);
        intent.putExtra("ASSIGNMENT_ID", 1);
        Calendar date = plusDays(monday, 7);
        // The update screen is opened by intent, so that the same intent can rebuild it with the
        // date picker open.
        MainActivity update = pickDateAcrossARecreate(intent, R.id.updateassignstartdate, date);
        assertEquals(format(date), text(update, R.id.updateassignstartdate));
    }

    @Test
    public void deleteAssignmentRecomputesTaskProjectAndEmployee() {
        assigned("40");
        MainActivity details = start(42, "ASSIGNMENT_ID", 1);
        click(details, R.id.assigndetailsdeletebutton);
        // Delete first asks for confirmation, and only confirm() removes the row.
        assertEquals("Are you sure you want to delete the assignment?", alertMessage());
        confirm();
        next(details, 5);
        assertEquals(0, rows("SELECT * FROM assignmentlist").size());
        assertEquals("0|Incomplete|11/30/99", task());
        assertEquals("Incomplete|0|0|11/30/99", project());
        // With Ravi's only assignment gone, his task list and allocation go back to None.
        assertEquals("None|None", row("SELECT taskList, allocStatus FROM employee WHERE firstName = 'Ravi'"));

        // A second delete on the already deleted id 1 still leads to the list (id 5), and the task
        // figures stay as they are.
        MainActivity stale = start(42, "ASSIGNMENT_ID", 1);
        click(stale, R.id.assigndetailsdeletebutton);
        confirm();
        next(stale, 5);
        assertEquals("0|Incomplete|11/30/99", task());
    }
}
