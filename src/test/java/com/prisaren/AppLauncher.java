/*
 * Boots the app's launcher activity under Robolectric and keeps advancing the main looper,
 * switching to each activity the current one starts. It can optionally fill and submit the sign-in
 * form, then dumps the last activity's visible texts, latest toast and a PNG of its decor view.
 * launch drives the run: start builds an activity from an intent's component class, follow polls
 * for started intents, and print walks the view tree. follow has to run after each action that may
 * open a screen, because only the activity it returns is inspected afterwards.
 */
package com.prisaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisaren.Activity.ActivityLogin;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app from its launcher activity in its host, Robolectric, as a user would, and prints
 * the screen it reaches with its texts (and saves target/screen.png). With -Dlogin=school,mobile,password
 * it then signs in through the login screen. Run by the README's start command, not by the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Registered before start so the provider already exists when the launcher activity is
        // created.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.prisaren.com.squareup.picasso");
        Context context = RuntimeEnvironment.getApplication();
        // The package manager's launch intent names the launcher component, which start turns into
        // a class to build.
        Activity screen = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // 3000 ms in 50 ms steps gives 60 rounds for any splash screen to forward to the next
        // activity.
        screen = follow(screen, 3000);
        String login = System.getProperty("login");
        if (login != null && screen instanceof ActivityLogin) {
            // A limit of -1 keeps trailing empty fields, so "SCH001,9876543210," still gives three
            // fields with an empty password; the property needs at least two commas.
            String[] fields = login.split(",", -1);
            ((EditText) screen.findViewById(R.id.etSchoolCode)).setText(fields[0]);
            ((EditText) screen.findViewById(R.id.etMobile)).setText(fields[1]);
            ((EditText) screen.findViewById(R.id.etPassword)).setText(fields[2]);
            // After the click the wait is longer (6000 ms, 120 rounds), leaving time for the
            // sign-in request to be answered and the next screen started.
            screen.findViewById(R.id.tvLogin).performClick();
            screen = follow(screen, 6000);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        // Prints "null" when no toast was shown during the run.
        System.out.println("Last message: " + ShadowToast.getTextOfLatestToast());
        View root = screen.getWindow().getDecorView();
        // The bitmap size comes from the layout that setup() and the looper rounds gave the decor
        // view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, and the target directory
        // must already exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The component's class name is loaded and narrowed to Activity; setup() runs create, start
     * and resume before the instance is returned.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    //lets the time pass, following each activity that the one shown starts
    private static Activity follow(Activity screen, int millis) throws Exception {
        // Each round moves the looper clock 50 ms and also sleeps 50 ms of real time, so work on
        // background threads can post back to the main thread.
        for (int waited = 0; waited < millis; waited += 50) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
            // getNextStartedActivity consumes the intent; intents without a component (implicit
            // ones) are skipped, and the current screen stays.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                screen = start(next);
        }
        return screen;
    }

    /**
     * Depth-first, parent before children; only shown, non-empty TextViews are printed, which
     * includes subclasses such as EditText.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
