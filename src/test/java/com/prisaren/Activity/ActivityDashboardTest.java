/*
 * Robolectric tests of the dashboard, built on the AppTest base's helpers for the signed-in state,
 * the server's answers, the posted forms and the stored values. They cover an unsigned start, the
 * bell a push message turns active, logout against three server answers, and back navigation with
 * its two-second exit window.
 */
package com.prisaren.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.prisaren.AppTest;
import com.prisaren.Fragment.FragmentAttendance;
import com.prisaren.R;
import com.prisaren.Service.ServiceFirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ActivityDashboardTest extends AppTest {

    /**
     * Reads which drawable resource the bell item's current icon was created from, so the test can
     * tell the plain icon from the active one.
     */
    private int bellIcon(ActivityDashboard dashboard) {
        return shadowOf(dashboard.topToolbar.getMenu().findItem(R.id.mNotification).getIcon()).getCreatedFromResId();
    }

    @Test
    public void refusesToOpenUnsigned() {
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).create().get();
        // Without a stored sign-in the dashboard starts login, toasts please_login_first and
        // finishes.
        assertEquals(ActivityLogin.class.getName(), nextStarted(dashboard));
        assertEquals(dashboard.getString(R.string.please_login_first), ShadowToast.getTextOfLatestToast());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void aTeachersNotificationTurnsTheBellActiveUntilOpened() {
        signIn();
        ActivityController<ActivityDashboard> controller = Robolectric.buildActivity(ActivityDashboard.class).setup();
        ActivityDashboard dashboard = controller.get();
        assertEquals(R.drawable.ic_nav_notification_white, bellIcon(dashboard));

        // The service stores "other" as "1"; the test expects the active bell once the pause and
        // resume that follow have run.
        Robolectric.setupService(ServiceFirebaseMessaging.class).onMessageReceived(new RemoteMessage());
        controller.pause().resume();
        assertEquals(R.drawable.ic_nav_notification_active, bellIcon(dashboard));

        // Opening the notifications turns the bell plain again and stores "other" as "0".
        dashboard.topToolbar.getMenu().performIdentifierAction(R.id.mNotification, 0);
        assertEquals(R.drawable.ic_nav_notification_white, bellIcon(dashboard));
        assertEquals("0", stored("other"));
    }

    @Test
    public void logoutClearsTheStoredValuesOnlyWhenTheServerAgrees() {
        signIn();
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        Toolbar toolbar = dashboard.topToolbar;

        // With a body that isn't JSON, the confirm click shows a wait dialog that closes again
        // while LoginStatus stays "1".
        answer("logout", "Service unavailable");
        toolbar.getMenu().performIdentifierAction(R.id.mLogout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the wait dialog is up before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        waitFor(() -> !wait.isShowing());
        assertEquals("1", stored("LoginStatus"));

        // A status "0" answer toasts its msg and keeps the login; the posted form carries the
        // stored school code and student id.
        answer("logout", "{\"status\":\"0\",\"msg\":\"Invalid student\"}");
        toolbar.getMenu().performIdentifierAction(R.id.mLogout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Invalid student".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("SCH001", posted.get("logout").get("school_code"));
        assertEquals("101", posted.get("logout").get("student_id"));
        assertEquals("1", stored("LoginStatus"));

        // Only the status "1" answer opens login, stores LoginStatus "0" and empties each of the
        // six profile keys.
        answer("logout", "{\"status\":\"1\",\"msg\":\"Logout successful\"}");
        toolbar.getMenu().performIdentifierAction(R.id.mLogout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted(dashboard));
        assertEquals("0", stored("LoginStatus"));
        for (String key : new String[]{"student_id", "divisionid", "school_code", "student_name", "student_password", "student_image"})
            assertEquals(key, "", stored(key));
    }

    @Test
    public void backReturnsToAttendanceThenLeavesOnASecondPressWithinTwoSeconds() {
        signIn();
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        TextView title = dashboard.findViewById(R.id.mTitle);
        // From another tab, back returns to attendance with its title.
        dashboard.swipeFragment("FragmentEvent", null);
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dashboard.getString(R.string.attendance), title.getText().toString());
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof FragmentAttendance);

        // On attendance the first back only toasts; after 2100 ms the two-second window has
        // passed, so the next press toasts again instead of finishing, and only the press right
        // after it finishes.
        dashboard.onBackPressed();
        assertEquals(dashboard.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}
