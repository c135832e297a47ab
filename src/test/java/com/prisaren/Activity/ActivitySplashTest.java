/*
 * Robolectric tests of the splash screen: with nothing stored it opens login after two seconds;
 * with a stored sign-in it posts the stored credentials again, storing the fresh profile and
 * opening the dashboard on status "1", and opening login otherwise.
 */
package com.prisaren.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.prisaren.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ActivitySplashTest extends AppTest {

    @Test
    public void opensLoginAfterTwoSecondsWhenNothingIsStored() {
        long start = SystemClock.uptimeMillis();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Idles to 1900 ms after a start taken before creation, when nothing has started yet; 200
        // ms more reaches 2100 ms, past the two seconds, and login has opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1900 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signsInAgainWithTheStoredValuesAndOpensTheDashboard() {
        signIn();
        // The fresh answer's id, division and name replace the stored ones.
        answer("login", "{\"status\":\"1\",\"data\":{\"student_id\":\"102\",\"divisionid\":\"52\",\"student_name\":\"Diya Patel\"}}");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(ActivityDashboard.class.getName(), nextStarted(splash));
        assertEquals("SCH001", posted.get("login").get("school_code"));
        assertEquals("9876543210", posted.get("login").get("student_mobile"));
        assertEquals("pass101", posted.get("login").get("student_password"));
        assertEquals("102", stored("student_id"));
        assertEquals("52", stored("divisionid"));
        assertEquals("Diya Patel", stored("student_name"));
    }

    @Test
    public void aServerErrorOrARefusalOpensLogin() {
        signIn();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // With no login answer set, login opens but LoginStatus stays "1".
        assertEquals(ActivityLogin.class.getName(), nextStarted(splash));
        assertEquals("1", stored("LoginStatus"));

        // A status "0" answer opens login too, but stores LoginStatus "0" and toasts the msg.
        answer("login", "{\"status\":\"0\",\"msg\":\"Invalid mobile number or password\"}");
        splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(ActivityLogin.class.getName(), nextStarted(splash));
        assertEquals("0", stored("LoginStatus"));
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
    }
}
