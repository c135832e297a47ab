/*
 * Checks that ActivityImage titles its toolbar with the "title" extra and that its back arrow
 * finishes it.
 */
package com.prisaren.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.prisaren.AppTest;
import com.prisaren.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityImageTest extends AppTest {

    @Test
    public void showsTheTitleAndTheBackArrowCloses() {
        Intent intent = new Intent(context, ActivityImage.class)
                .putExtra("url", "https://backend.example/hp_services/images/event.png")
                .putExtra("title", "Sports Day");
        ActivityImage image = Robolectric.buildActivity(ActivityImage.class, intent).setup().get();
        Toolbar toolbar = image.findViewById(R.id.topToolbar);
        assertEquals("Sports Day", toolbar.getTitle().toString());
        // The navigation arrow is an ImageButton child of the toolbar, so the test clicks each
        // ImageButton child to reach it.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(image.isFinishing());
    }
}
