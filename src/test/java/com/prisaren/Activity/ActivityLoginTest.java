/*
 * Robolectric tests of the login screen: empty fields are refused without a post, a status "1"
 * answer stores the profile and opens the dashboard after a version check, a version status "0"
 * offers the store page, and a refusal shows the server's message and the login button again.
 */
package com.prisaren.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.prisaren.AppTest;
import com.prisaren.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ActivityLoginTest extends AppTest {
    /**
     * A status "1" answer whose data carries the profile the login stores.
     */
    private static final String SIGNED_IN = "{\"status\":\"1\",\"data\":{\"student_id\":\"101\",\"divisionid\":\"51\","
            + "\"student_name\":\"Aarav Shah\",\"student_image\":\"https://backend.example/hp_services/images/student.png\"}}";

    private ActivityLogin login;

    /**
     * Each test starts from a freshly created login screen.
     */
    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    private void signIn(String schoolCode, String mobile, String password) {
        ((EditText) login.findViewById(R.id.etSchoolCode)).setText(schoolCode);
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
    }

    @Test
    public void anEmptyFieldShowsItsMessageAndPostsNothing() {
        // An empty mobile number toasts enter_mobile_no and leaves the login button visible; an
        // empty password toasts enter_password; neither posts a form.
        signIn("SCH001", "", "pass101");
        assertEquals(login.getString(R.string.enter_mobile_no), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tvLogin).getVisibility());
        signIn("SCH001", "9876543210", "");
        assertEquals(login.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        assertTrue(posted.isEmpty());
    }

    @Test
    public void signingInStoresTheProfileAndOpensTheDashboard() {
        answer("login", SIGNED_IN);
        answer("version", "{\"status\":\"1\"}");
        signIn("SCH001", "9876543210", "pass101");
        assertEquals(ActivityDashboard.class.getName(), nextStarted(login));
        Map<String, String> fields = posted.get("login");
        assertEquals("SCH001", fields.get("school_code"));
        assertEquals("9876543210", fields.get("student_mobile"));
        assertEquals("pass101", fields.get("student_password"));
        // The form carries a non-empty fcm_token alongside the typed fields.
        assertFalse(fields.get("fcm_token").isEmpty());
        // The version check posts the installed version code, "1" here, with the school code.
        assertEquals("1", posted.get("version").get("version"));
        assertEquals("SCH001", posted.get("version").get("school_code"));
        // The profile is stored, including the typed password and the answer's student_image.
        assertEquals("1", stored("LoginStatus"));
        assertEquals("101", stored("student_id"));
        assertEquals("SCH001", stored("school_code"));
        assertEquals("pass101", stored("student_password"));
        assertEquals("https://backend.example/hp_services/images/student.png", stored("student_image"));
    }

    @Test
    public void anOutOfDateAppOffersTheUpdate() {
        answer("login", SIGNED_IN);
        answer("version", "{\"status\":\"0\"}");
        signIn("SCH001", "9876543210", "pass101");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's queued work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals("market://details?id=com.prisaren", store.getDataString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aRefusalShowsTheServersMessageAndTheButtonAgain() {
        // A status "0" answer toasts its msg, hides the progress bar, shows the login button again
        // and leaves LoginStatus at "0".
        answer("login", "{\"status\":\"0\",\"msg\":\"Invalid mobile number or password\"}");
        signIn("SCH001", "9876543210", "wrong");
        waitFor(() -> login.findViewById(R.id.tvLogin).getVisibility() == View.VISIBLE);
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        assertEquals("0", stored("LoginStatus"));
    }
}
