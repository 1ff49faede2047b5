/*
 * Shows a screen with a toolbar that has a back arrow, a title taken from a string resource, and
 * the build's version name set into the about_version string.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calnovex.pelbenix.fitbrick.BuildConfig;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseThemeActivity;

/**
 * Shows the app name and version.
 */
public class AboutActivity extends BaseThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's built-in title is cleared, so only the bar_title TextView shows the title
        // text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow acts like the system back key and finishes the screen by default.
                onBackPressed();
            }
        });
        TextView textBarTitle = findViewById(R.id.bar_title);
        textBarTitle.setText(R.string.about_title);

        TextView textVersion = findViewById(R.id.about_version);
        textVersion.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
    }
}
