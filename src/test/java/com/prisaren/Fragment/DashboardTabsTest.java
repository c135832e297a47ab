/*
 * Robolectric tests of the dashboard's bottom tabs, toolbar bell and profile. Each test signs in
 * through stored preferences, queues the backend's JSON with answer, opens ActivityDashboard and
 * switches tabs. It then waits in list for the RecyclerView to hold the expected rows, forcing a
 * fixed 480×2000 layout so every row exists as a child view, and compares row texts, posted form
 * fields and started intents. The calendar test taps the framework's month view directly and reads
 * the chosen day back through accessibility nodes. The notification tests count Volley dispatcher
 * threads and reach the swipe listener by reflection.
 */
package com.prisaren.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaren.Activity.ActivityDashboard;
import com.prisaren.Activity.ActivityImage;
import com.prisaren.AppTest;
import com.prisaren.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DashboardTabsTest extends AppTest {

    /**
     * Image URLs are compared with the extras of the intents that row taps start.
     */
    private static final String IMG = "https://backend.example/hp_services/images/";
    /**
     * Two records in this order; per the assertions, status "0" shows as Present and "1" as
     * Absent.
     */
    private static final String ATTENDANCE = "{\"status\":\"1\",\"results\":["
            + "{\"student_name\":\"Aarav Shah\",\"student_image\":\"" + IMG + "student.png\",\"attendance_date\":\"2024-03-05\",\"attendance_time\":\"08:55:00\",\"attendance_status\":\"0\"},"
            + "{\"student_name\":\"Aarav Shah\",\"student_image\":\"" + IMG + "student.png\",\"attendance_date\":\"2024-03-04\",\"attendance_time\":\"09:20:00\",\"attendance_status\":\"1\"}]}";

    @Test
    public void attendanceTabListsTheStudentsRecordsAndOpensThePhoto() {
        signIn();
        answer("attendance", ATTENDANCE);
        ActivityDashboard activity = open();
        RecyclerView rv = list(activity, R.id.rvFragAttendance, 2);
        Map<String, String> expected = new HashMap<>();
        expected.put("school_code", "SCH001");
        expected.put("student_id", "101");
        // The whole map is compared, so the first load must post only these two fields, with no
        // date.
        assertEquals(expected, posted.get("attendance"));
        assertEquals("2024-03-05", text(rv, 0, R.id.tvDate));
        assertEquals("Present", text(rv, 0, R.id.tvAttendance));
        assertEquals("Absent", text(rv, 1, R.id.tvAttendance));

        // The photo of the second row must open the image screen with that record's image and
        // name.
        rv.getChildAt(1).findViewById(R.id.ivProfile).performClick();
        assertImage(activity, IMG + "student.png", "Aarav Shah");
    }

    @Test
    public void calendarDayPickedShowsThatDaysAttendance() throws Exception {
        signIn();
        answer("attendance", ATTENDANCE);
        ActivityDashboard activity = open();
        list(activity, R.id.rvFragAttendance, 2);
        // Set only after the first list arrives, so just the request caused by picking a day
        // receives it.
        answer("attendance", "{\"status\":\"1\",\"results\":[{\"student_name\":\"Aarav Shah\",\"student_image\":\"" + IMG
                + "student.png\",\"attendance_date\":\"2024-02-20\",\"attendance_time\":\"08:40:00\",\"attendance_status\":\"0\"}]}");

        activity.findViewById(R.id.fabCalendar).performClick();
        waitFor(() -> activity.findViewById(R.id.calendarView) != null);
        CalendarView calendar = activity.findViewById(R.id.calendarView);
        // Lets the calendar finish its pending layout and paging, so shownMonth finds the page
        // actually on screen.
        shadowOf(Looper.getMainLooper()).idle();
        View month = shownMonth(calendar);
        assertNotNull("no month shown", month);
        // The touch lands three quarters down, in a later week; which day that is depends on the
        // month shown, so the expected date is read back by pickedDay rather than fixed.
        touch(month, month.getWidth() / 2f, month.getHeight() * 3 / 4f);

        // The first load posted no attendance_date, so the key's presence marks the request made
        // by the pick.
        waitFor(() -> posted.get("attendance").containsKey("attendance_date"));
        assertEquals(pickedDay(month), posted.get("attendance").get("attendance_date"));
        // One row with the new date proves the list was replaced by the second answer.
        assertEquals("2024-02-20", text(list(activity, R.id.rvFragAttendance, 1), 0, R.id.tvDate));
    }

    @Test
    public void homeworkTabListsTheDivisionsHomeworkAndHidesEmptyDescriptions() {
        signIn();
        answer("homework", "{\"status\":\"1\",\"results\":["
                + "{\"title\":\"Maths\",\"description\":\"Page 12, sums 1-10\",\"date\":\"2024-03-05\",\"image\":\"" + IMG + "homework.png\"},"
                + "{\"title\":\"Drawing\",\"description\":\"\",\"date\":\"2024-03-06\",\"image\":\"" + IMG + "homework.png\"}]}");
        ActivityDashboard activity = open();
        tab(activity, R.id.mHomeWork);
        RecyclerView rv = list(activity, R.id.rvFragList, 2);
        // division_id comes from the stored divisionid value "51".
        assertEquals("51", posted.get("homework").get("division_id"));
        assertEquals("Maths", text(rv, 0, R.id.tvTitle));
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.tvDescription).getVisibility());
        // A row with an empty description hides that view instead of showing a blank line.
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.tvDescription).getVisibility());
    }

    @Test
    public void eventsTabListsEventsAndATapOpensTheImage() {
        signIn();
        answer("event", "{\"status\":\"1\",\"results\":["
                + "{\"name\":\"Sports day\",\"date\":\"2024-03-15\",\"description\":\"Races\",\"image\":\"" + IMG + "event.png\"},"
                + "{\"name\":\"Science fair\",\"date\":\"2024-03-22\",\"description\":\"Projects\",\"image\":\"" + IMG + "fair.png\"}]}");
        ActivityDashboard activity = open();
        tab(activity, R.id.mEvent);
        RecyclerView rv = list(activity, R.id.rvFragList, 2);
        assertEquals("Sports day", text(rv, 0, R.id.tvEventName));

        //a tap while the list is being replaced, before the rows have their positions again
        rv.getAdapter().notifyDataSetChanged();
        // The assertion requires that a tap on a row whose position is not yet known starts
        // nothing.
        rv.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Lays the list out again so the rows regain their positions before the next tap.
        list(activity, R.id.rvFragList, 2);
        rv.getChildAt(1).performClick();
        assertImage(activity, IMG + "fair.png", "Science fair");
    }

    @Test
    public void notificationsTabFiltersByCategory() {
        signIn();
        // The filter dialog lists "All" before these types, so item 2 is Exam with id "2".
        answer("notification-type", "{\"status\":\"1\",\"results\":[{\"id\":\"1\",\"name\":\"General\"},{\"id\":\"2\",\"name\":\"Exam\"}]}");
        answer("notification", "{\"status\":\"1\",\"results\":["
                + "{\"title\":\"Parent meeting\",\"description\":\"Saturday 10:00\",\"date\":\"2024-03-04\"},"
                + "{\"title\":\"Maths unit test\",\"description\":\"Chapters 4, 5\",\"date\":\"2024-03-06\"}]}");
        ActivityDashboard activity = open();
        tab(activity, R.id.mNotification);
        RecyclerView rv = list(activity, R.id.rvFragNotification, 2);
        // The first load asks for all categories with id "0".
        assertEquals("0", posted.get("notification").get("notification_id"));
        assertEquals("51", posted.get("notification").get("division_id"));
        assertEquals("Maths unit test", text(rv, 1, R.id.tvTitle));
        // Counted before filtering and compared at the end, so a filter request must not add more
        // dispatcher threads.
        int workers = volleyWorkers();

        // Empty results must show the empty placeholder and hide the list.
        answer("notification", "{\"status\":\"1\",\"results\":[]}");
        activity.findViewById(R.id.fabFilter).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        assertEquals("All", ((TextView) items.getAdapter().getView(0, null, items)).getText().toString());
        shadowOf(dialog).clickOnItem(2);
        waitFor(() -> activity.findViewById(R.id.llEmptyContent).getVisibility() == View.VISIBLE);
        assertEquals("2", posted.get("notification").get("notification_id"));
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals("each request starts more worker threads", workers, volleyWorkers());
    }

    @Test
    public void notificationsPullToRefreshRetriesTheCategoriesThatFailed() throws Exception {
        signIn();
        ActivityDashboard activity = open();
        tab(activity, R.id.mNotification);
        // No answers are set yet, so both requests get HTTP 500; the test waits until they ran and
        // the spinner stopped.
        waitFor(() -> posted.containsKey("notification-type"));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeView);
        waitFor(() -> !swipe.isRefreshing());

        // Now both endpoints succeed, so the refresh has to request them again to show a row.
        answer("notification-type", "{\"status\":\"1\",\"results\":[{\"id\":\"1\",\"name\":\"General\"}]}");
        answer("notification", "{\"status\":\"1\",\"results\":[{\"title\":\"Holiday\",\"description\":\"Monday\",\"date\":\"2024-03-08\"}]}");
        // No pull gesture is simulated: the private listener is fetched by reflection and called
        // after setRefreshing(true), the state a pull leaves.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals("Holiday", text(list(activity, R.id.rvFragNotification, 1), 0, R.id.tvTitle));
        // The retry must also switch the spinner off once the list is filled.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void bellOpensTeachersNotifications() {
        signIn();
        // Set to "1" before opening; the bell must reset it to "0" (checked below).
        stored("other", "1");
        answer("student-teacher-notification-list", "{\"status\":\"1\",\"results\":["
                + "{\"title\":\"Well done\",\"description\":\"Drawing contest\",\"date\":\"2024-03-05\",\"image\":\"" + IMG + "notice.png\"},"
                + "{\"title\":\"Late arrival\",\"description\":\"Twice this week\",\"date\":\"2024-03-07\",\"image\":\"" + IMG + "late.png\"}]}");
        ActivityDashboard activity = open();
        Toolbar toolbar = activity.findViewById(R.id.topToolbar);
        // Runs the toolbar menu item as if tapped, without inflating a popup.
        toolbar.getMenu().performIdentifierAction(R.id.mNotification, 0);
        RecyclerView rv = list(activity, R.id.rvFragNotification, 2);
        assertEquals("0", stored("other"));
        // This endpoint is queried by the stored student_id, not by division.
        assertEquals("101", posted.get("student-teacher-notification-list").get("student_id"));
        assertEquals("Well done", text(rv, 0, R.id.tvTitle));

        rv.getChildAt(1).performClick();
        assertImage(activity, IMG + "late.png", "Late arrival");
    }

    @Test
    public void profileTabShowsTheStoredStudentAndLinksToTheStore() {
        signIn();
        ActivityDashboard activity = open();
        tab(activity, R.id.mProfile);
        // tvUpdate existing means the profile fragment's view has been inflated.
        waitFor(() -> activity.findViewById(R.id.tvUpdate) != null);
        int[] ids = {R.id.tvName, R.id.tvMobile, R.id.tvStandard, R.id.tvDivision, R.id.tvAddress, R.id.tvSchoolCode};
        String[] keys = {"student_name", "student_mobile", "Standard", "Division", "student_address", "school_code"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(keys[i], stored(keys[i]), ((TextView) activity.findViewById(ids[i])).getText().toString());

        activity.findViewById(R.id.tvUpdate).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link opens the app's own store page by its package name.
        assertEquals("market://details?id=com.prisaren", intent.getDataString());
    }

    /**
     * Counts live threads whose class simple name is NetworkDispatcher, Volley's worker thread
     * class.
     */
    private static int volleyWorkers() {
        int workers = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.isAlive() && thread.getClass().getSimpleName().equals("NetworkDispatcher"))
                workers++;
        return workers;
    }

    private static ActivityDashboard open() {
        // setup() runs create, start and resume on an activity with no extras.
        return Robolectric.buildActivity(ActivityDashboard.class).setup().get();
    }

    private static void tab(ActivityDashboard activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomToolbar)).setSelectedItemId(item);
    }

    //waits until the list shown has the items, and lays it out
    private static RecyclerView list(Activity activity, int id, int items) {
        // Checked again each round, since the list view can appear or be replaced while the
        // fragment loads.
        waitFor(() -> {
            RecyclerView rv = activity.findViewById(id);
            return rv != null && rv.getAdapter().getItemCount() == items;
        });
        RecyclerView rv = activity.findViewById(id);
        // An exact 480×2000 size gives room for every row, so the child count must equal the item
        // count.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        assertEquals(items, rv.getChildCount());
        return rv;
    }

    private static String text(RecyclerView rv, int row, int id) {
        // The child index equals the adapter position only because all rows fit from the top.
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void assertImage(Activity activity, String url, String title) {
        // Consumes the next started intent, so each tap is checked against its own intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImage.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    //the framework's month view that the calendar shows
    private static View shownMonth(View view) {
        // Matched by simple name, since the framework's month view class is not public; the
        // visible-rect check picks the page on screen among the pager's pages.
        if (view.getClass().getSimpleName().equals("SimpleMonthView") && view.getGlobalVisibleRect(new Rect()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View month = shownMonth(((ViewGroup) view).getChildAt(i));
                if (month != null)
                    return month;
            }
        return null;
    }

    //the day that the month view marks as picked (checked) for accessibility, as yyyy-MM-dd
    private static String pickedDay(View month) throws Exception {
        // The provider's virtual view ids are day numbers, so 1 to 31 covers any month; days past
        // the month's end give null.
        AccessibilityNodeProvider days = month.getAccessibilityNodeProvider();
        for (int day = 1; day <= 31; day++) {
            AccessibilityNodeInfo node = days.createAccessibilityNodeInfo(day);
            if (node != null && node.isChecked())
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                        new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).parse(node.getContentDescription().toString()));
        }
        throw new AssertionError("no day picked");
    }

    private static void touch(View view, float x, float y) {
        // Down and up share one timestamp so the gesture is a tap, not a long press; each event is
        // recycled after dispatch.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
