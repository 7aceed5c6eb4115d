/*
 * Tests the task screens of MainActivity by seeding data through ScreenTest helpers, opening a
 * screen by fragment id, driving its widgets and then checking both the screen and the SQLite
 * tables. Fragment 4 is the task list, 30 the task details, 31 Add Task and 32 Update Task, as the
 * titles asserted here show. Each test seeds its own rows, so task ids follow insertion order
 * within a test. Besides the task row, most tests also check that the owning project's current
 * start, end, effort and status in projectlist, and any planrevision rows, are recomputed after an
 * add, update or delete.
 */
package com.cybelix.venkatesanr.banyan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

public class TaskTest extends ScreenTest {

    /**
     * Read from the clock when the test object is built, so any expectation containing it depends
     * on the day the test runs.
     */
    private final String today = format(Calendar.getInstance());
    /**
     * Base start date for the tasks; other dates are taken from it with plusDays, mostly in whole
     * weeks.
     */
    private final Calendar monday = monday(2);

    /** Apollo with Ravi, a developer, to assign. */
    private void projectWithResource() {
        // addResource is given both the role and the project by name, so those two are added
        // before it.
        addRole("Developer", "6000", "50");
        addProject("Apollo", "50000", "Fixed Cost");
        addResource("Ravi", "Developer", "Apollo");
    }

    @Test
    public void taskListGroupsByProjectFiltersByNameAndOpensDetailsAndAdd() throws Exception {
        // Build is added after Deploy but is still listed under Apollo, so tasks are grouped under
        // their project's header and keep their insertion order within it.
        addProject("Apollo", "50000", "Fixed Cost");
        addProject("Zeus", "1200", "Fixed Cost");
        addTask("Design", "Apollo", "40", monday);
        addTask("Deploy", "Zeus", "8", monday);
        addTask("Build", "Apollo", "24", monday);
        MainActivity list = start(4);
        assertEquals("Tasks", title(list));
        assertEquals(asList("Apollo", "Design", "Build", "Zeus", "Deploy"), shown(list));
        tapRow(list, "Build");
        // Build was the third task inserted, so the details intent must carry TASK_ID 3.
        assertEquals(3, next(list, 30).getIntExtra("TASK_ID", 0));
        click(list, R.id.adddonebutton);
        next(list, 31);

        // A fresh list screen is started so the filter runs against the full, unfiltered list.
        list = start(4);
        // The lowercase query "dep" matches Deploy, so the filter ignores case; an empty query
        // returns the tasks alone, without project headers.
        assertEquals(asList("Deploy"), filter(list, "dep"));
        assertEquals(asList("Design", "Deploy", "Build"), filter(list, ""));
    }

    @Test
    public void taskListGroupsAProjectNamedWithPlusSignsUnderOneHeader() {
        addProject("C++ Port", "50000", "Fixed Cost");
        addTask("Design", "C++ Port", "40", monday);
        addTask("Build", "C++ Port", "24", monday);
        // Guards grouping for a project name containing plus signs: both tasks must sit under a
        // single header.
        assertEquals(asList("C++ Port", "Design", "Build"), shown(start(4)));
    }

    @Test
    public void addTaskInsertsTheRowRefreshesTheProjectAndRecordsARevisionWhenBaselined() {
        addProject("Apollo", "50000", "Fixed Cost");
        MainActivity details = start(60, "PROJECT_ID", 1);
        // Baselining the project first is what makes each later add write a planrevision row;
        // compare addTaskWithoutBaselineRecordsNoRevision.
        select(details, R.id.baselineinprojectdetails, "Yes");
        click(details, R.id.updatebaselinebutton);

        addTask("Design", "Apollo", "40", plusDays(monday, 7));
        addTask("Build", "Apollo", "24", monday);
        // Columns are id, detail, project, type, priority (defaulting to High), then the start
        // date and effort; the remaining columns stay empty on add.
        assertEquals(asList("1|Design|Apollo|Build|High||" + format(plusDays(monday, 7)) + "|40|||",
                        "2|Build|Apollo|Build|High||" + format(monday) + "|24|||"),
                rows("SELECT * FROM tasklist"));
        // The project start is the earliest task start, so Build's monday wins over Design's
        // monday+7 even though Design was added first; effort is the sum, 40 + 24 = 64.
        assertEquals(format(monday) + "|" + today + "|64",
                row("SELECT currStartDate, currEndDate, currEffortHours FROM projectlist"));
        // One revision per add, each holding the project totals at that moment: 40 after Design,
        // then 64 with start monday after Build.
        assertEquals(asList("1|Apollo||" + today + "|40|" + format(plusDays(monday, 7)) + "|" + today + "|0|50000|",
                        "2|Apollo||" + today + "|64|" + format(monday) + "|" + today + "|0|50000|"),
                rows("SELECT * FROM planrevision"));
    }

    @Test
    public void addTaskTakesTheProjectStartAndEndInDateOrderAcrossYears() {
        projectWithResource();
        Calendar december = tasksAcrossTheTurnOfTheYear("Ravi", "8", "1");
        // Deploy starts a week after the December date, so the project's start must stay at
        // December and its end must still be Build's deadline.
        addTask("Deploy", "Apollo", "8", plusDays(december, 7));
        // Dates here are month first, so comparing them as text would put a January date before
        // December; expecting Build's deadline as the end checks that dates are compared as dates.
        assertEquals(format(december) + "|" + row("SELECT deadline FROM tasklist WHERE taskDetail = 'Build'"),
                row("SELECT currStartDate, currEndDate FROM projectlist"));
    }

    @Test
    public void addTaskWithoutBaselineRecordsNoRevision() {
        addProject("Apollo", "50000", "Fixed Cost");
        addTask("Design", "Apollo", "40", monday);
        assertEquals(0, rows("SELECT * FROM planrevision").size());
    }

    @Test
    public void addTaskRefusesAnExistingNameAnEmptyFieldNoneAndAPastDate() {
        addProject("Apollo", "50000", "Fixed Cost");
        addTask("Design", "Apollo", "40", monday);
        MainActivity add = start(31);
        type(add, R.id.addtaskdetail, "Design");
        select(add, R.id.addtaskprojectname, "Apollo");
        type(add, R.id.addtasktype, "Build");
        pickDate(add, R.id.addtaskstartdate, monday);
        type(add, R.id.addtaskestimatedefforts, "8");
        click(add, R.id.addbutton);
        assertEquals("Given task already exists. Please provide a different unique task name!", alertMessage());

        type(add, R.id.addtaskdetail, "Build");
        select(add, R.id.addtaskprojectname, "None");
        click(add, R.id.addbutton);
        assertEquals("Add Alert", alertTitle());
        select(add, R.id.addtaskprojectname, "Apollo");
        type(add, R.id.addtasktype, "");
        click(add, R.id.addbutton);
        assertEquals("Please fill all the required fields with valid data", alertMessage());

        type(add, R.id.addtasktype, "Build");
        pickDate(add, R.id.addtaskstartdate, plusDays(Calendar.getInstance(), -3));
        // A past date is flagged on the field itself, not in a dialog; the click that follows
        // still must not insert anything or navigate.
        assertEquals("Start Date should be between today and two years from today",
                ((EditText) view(add, R.id.addtaskstartdate)).getError().toString());
        click(add, R.id.addbutton);
        assertEquals(asList("Design"), rows("SELECT taskDetail FROM tasklist"));
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void addTaskRefusesATooLongNameAfterValidLaterFields() {
        addProject("Apollo", "50000", "Fixed Cost");
        MainActivity add = start(31);
        // Every other field is valid here, so the Add Alert can only come from the long task name.
        type(add, R.id.addtaskdetail, "Design of the landing module");
        select(add, R.id.addtaskprojectname, "Apollo");
        type(add, R.id.addtasktype, "Build");
        pickDate(add, R.id.addtaskstartdate, monday);
        type(add, R.id.addtaskestimatedefforts, "8");
        click(add, R.id.addbutton);
        assertEquals("Add Alert", alertTitle());
        assertEquals(0, rows("SELECT * FROM tasklist").size());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void theStartDatePickerStillWorksAfterTheScreenTurnsWithItOpen() {
        addProject("Apollo", "50000", "Fixed Cost");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("FRAGMENT_ID", 31);
        // The helper opens the start date picker, recreates the activity while it is showing, then
        // picks the date; the chosen date must still reach the field.
        MainActivity add = pickDateAcrossARecreate(intent, R.id.addtaskstartdate, monday);
        assertEquals("Add Task", title(add));
        assertEquals(format(monday), text(add, R.id.addtaskstartdate));
    }

    @Test
    public void taskDetailsShowOwnersDeadlineStatusAndAllocation() {
        projectWithResource();
        addTask("Design", "Apollo", "16", monday);
        // With 16 estimated hours and an assignment value of 2 starting monday, the details show a
        // deadline of monday+1 and an allocation of 100.
        addAssignment("Ravi", "Apollo", "Design", monday, "2");
        MainActivity details = start(30, "TASK_ID", 1);
        assertEquals("Task Details", title(details));
        assertEquals("Design", text(details, R.id.taskdetail));
        assertEquals("Apollo", text(details, R.id.projectnameintrackerdetails));
        assertEquals("High", text(details, R.id.priority));
        assertEquals("16", text(details, R.id.taskestimatedefforts));
        assertEquals(format(monday), text(details, R.id.startdate));
        // The owner text ends with the platform line separator, one line per owner.
        assertEquals("Ravi" + System.getProperty("line.separator"), text(details, R.id.taskowner));
        assertEquals(format(plusDays(monday, 1)), text(details, R.id.deadline));
        assertEquals("Incomplete", text(details, R.id.status));
        assertEquals("100", text(details, R.id.allocstatusintrackerdet));
    }

    @Test
    public void updateTaskSavesItRecomputesAllocationAndRefreshesTheProject() {
        projectWithResource();
        addTask("Design", "Apollo", "16", monday);
        addAssignment("Ravi", "Apollo", "Design", monday, "2");
        MainActivity details = start(30, "TASK_ID", 1);
        click(details, R.id.updatebutton);
        // The Update button on the details screen must start fragment 32 for the same task,
        // prefilled with its priority, deadline and allocation.
        MainActivity update = follow(details, 32);
        assertEquals("Update Task", title(update));
        assertEquals("High", ((Spinner) view(update, R.id.updatetaskpriority)).getSelectedItem());
        assertEquals(format(plusDays(monday, 1)), text(update, R.id.updatetaskdeadline));
        assertEquals("100", text(update, R.id.updatetaskallocstatus));
        select(update, R.id.updatetaskpriority, "Critical");
        pickDate(update, R.id.updatetaskstartdate, plusDays(monday, 7));
        type(update, R.id.updatetaskestimatedefforts, "32");
        click(update, R.id.updatedonebutton);
        // Saving returns to the task list, fragment 4.
        next(update, 4);
        // Doubling the effort from 16 to 32 halves the allocation from 100 to 50, and the deadline
        // column then holds 11/30/99, which the project end copies.
        assertEquals("Critical|" + format(plusDays(monday, 7)) + "|32|50|Incomplete|11/30/99",
                row("SELECT priority, startDate, estimatedEfforts, allocStatus, status, deadline FROM tasklist"));
        assertEquals(format(plusDays(monday, 7)) + "|11/30/99|32|Incomplete",
                row("SELECT currStartDate, currEndDate, currEffortHours, currStatus FROM projectlist"));
    }

    @Test
    public void updateTaskWorksTheDeadlineOutFromTheNewStartDate() {
        projectWithResource();
        addTask("Design", "Apollo", "16", monday);
        addAssignment("Ravi", "Apollo", "Design", monday, "2");
        MainActivity update = start(32, "TASK_ID", 1);
        pickDate(update, R.id.updatetaskstartdate, plusDays(monday, 7));
        click(update, R.id.updatedonebutton);
        next(update, 4);
        // Moving the start a week forward moves the deadline with it: monday+1 becomes monday+8,
        // and the project end follows.
        assertEquals(format(plusDays(monday, 8)), row("SELECT deadline FROM tasklist"));
        assertEquals(format(plusDays(monday, 8)), row("SELECT currEndDate FROM projectlist"));
    }

    @Test
    public void updateTaskTakesTheStartAndEndOfTheProjectAcrossAYearEnd() {
        projectWithResource();
        addResource("Anu", "Developer", "Apollo");
        Calendar december = tasksAcrossTheTurnOfTheYear("Anu", "16", "2");
        MainActivity update = start(32, "TASK_ID", 2);
        // Saving task 2 unchanged is enough to make the project dates be recomputed.
        click(update, R.id.updatedonebutton);
        next(update, 4);
        String buildDeadline = row("SELECT deadline FROM tasklist WHERE taskDetail = 'Build'");
        // Build's deadline must fall in January; the project end must be it rather than any
        // December date.
        assertTrue(buildDeadline.startsWith("01/"));
        assertEquals(format(december) + "|" + buildDeadline, row("SELECT currStartDate, currEndDate FROM projectlist"));
    }

    @Test
    public void updateTaskRefusesEmptyEfforts() {
        addProject("Apollo", "50000", "Fixed Cost");
        addTask("Design", "Apollo", "16", monday);
        MainActivity update = start(32, "TASK_ID", 1);
        type(update, R.id.updatetaskestimatedefforts, "");
        click(update, R.id.updatedonebutton);
        assertEquals("Update Alert", alertTitle());
        // The refused update leaves the stored effort at 16.
        assertEquals("16", row("SELECT estimatedEfforts FROM tasklist"));
    }

    @Test
    public void updateTaskRefusesInvalidEffortsAfterAValidStartDate() {
        addProject("Apollo", "50000", "Fixed Cost");
        addTask("Design", "Apollo", "16", monday);
        MainActivity update = start(32, "TASK_ID", 1);
        type(update, R.id.updatetaskestimatedefforts, "1234567890");
        pickDate(update, R.id.updatetaskstartdate, plusDays(monday, 7));
        click(update, R.id.updatedonebutton);
        assertEquals("Update Alert", alertTitle());
        // Neither the valid new start date nor the ten-digit effort is stored, so the whole update
        // is refused before any field is written.
        assertEquals("16|" + format(monday), row("SELECT estimatedEfforts, startDate FROM tasklist"));
    }

    @Test
    public void updateTaskKeepsItsDatePickerWhenTheScreenIsRecreated() {
        addProject("Apollo", "50000", "Fixed Cost");
        addTask("Design", "Apollo", "16", monday);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("FRAGMENT_ID", 32);
        intent.putExtra("TASK_ID", 1);
        Calendar date = plusDays(monday, 7);
        MainActivity update = pickDateAcrossARecreate(intent, R.id.updatetaskstartdate, date);
        assertEquals(format(date), text(update, R.id.updatetaskstartdate));
    }

    @Test
    public void deleteTaskIsRefusedWhileAssignedAndOtherwiseRefreshesTheProjectAndRecordsARevision() {
        projectWithResource();
        addTask("Design", "Apollo", "40", monday);
        addTask("Build", "Apollo", "24", plusDays(monday, -7));
        addAssignment("Ravi", "Apollo", "Design", monday, "2");

        MainActivity design = start(30, "TASK_ID", 1);
        click(design, R.id.deletebutton);
        // Design has an assignment, so deleting it is refused with a message instead of a
        // confirmation.
        assertTrue(alertMessage().startsWith("This task has been assigned for completion"));

        MainActivity build = start(30, "TASK_ID", 2);
        click(build, R.id.deletebutton);
        assertEquals("Are you sure you want to delete the task?", alertMessage());
        confirm();
        next(build, 4);
        assertEquals(asList("Design"), rows("SELECT taskDetail FROM tasklist"));
        // With Build, which started a week earlier, deleted, the project is recomputed from Design
        // alone: start monday and effort 40.
        assertEquals(format(monday) + "|40", row("SELECT currStartDate, currEffortHours FROM projectlist"));
        // After the delete, planrevision holds a single row, id 1, carrying the remaining start
        // date and effort.
        assertEquals("1|Apollo|" + format(monday) + "|40", row("SELECT _id, projectName, startDate, effortHours FROM planrevision"));
    }

    @Test
    public void deleteTaskTakesTheFirstStartAndLastEndAcrossTheTurnOfTheYear() {
        projectWithResource();
        Calendar december = tasksAcrossTheTurnOfTheYear("Ravi", "8", "1");
        Calendar january = plusDays(december, 28);
        // Deploy is task 3; deleting it must leave the project span running from the December
        // task's start to the January end, December plus 28 days.
        addTask("Deploy", "Apollo", "8", monday);

        MainActivity deploy = start(30, "TASK_ID", 3);
        click(deploy, R.id.deletebutton);
        confirm();
        next(deploy, 4);
        assertEquals(format(december) + "|" + format(january), row("SELECT currStartDate, currEndDate FROM projectlist"));
    }

    @Test
    public void deleteOnTheDetailsOfATaskNoLongerThereDoesNothing() {
        // No rows are seeded, so TASK_ID 1 points at no task; pressing delete must open no dialog
        // and start no screen.
        MainActivity details = start(30, "TASK_ID", 1);
        click(details, R.id.deletebutton);
        assertNull(alertTitle());
        assertNull(shadowOf(details).getNextStartedActivity());
    }
}
