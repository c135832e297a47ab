/*
 * Shows one remote image full screen with a title and a back arrow. The static start() packs the
 * URL and title into the Intent, and onCreate reads them back.
 */
package com.prisaren.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prisaren.R;
import com.squareup.picasso.Picasso;

public class ActivityImage extends AppCompatActivity {

    private ImageView ivImage;
    private Toolbar topToolbar;

    //opens the image at url full screen, with title in the toolbar
    public static void start(Context context, String url, CharSequence title) {
        Intent intent = new Intent(context, ActivityImage.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws. The fullscreen
        // flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image);
        initViewComponent();
    }

    private void initViewComponent() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        ivImage = findViewById(R.id.ivImage);
        // Picasso loads the image in the background. image_not_found is shown while it loads and
        // also stays if the load fails.
        Picasso.get().load(url)
                .error(R.drawable.image_not_found)
                .placeholder(R.drawable.image_not_found)
                .into(ivImage);

        topToolbar = findViewById(R.id.topToolbar);
        topToolbar.setTitle(title);
        topToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The back arrow just closes this screen and returns to whatever started it.
        topToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
