/*
 * Lets the user pick one of seven app color themes and marks the current one with a check view. On
 * create, the check matching the inherited theme id is shown. A tap on a swatch maps its id to a
 * theme style, stores it, moves the check mark and relaunches the activity. switchViewIdByThemeId
 * is the one mapping from theme id back to check view, used by both paths.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.norrilor.lib.utils.ButtonUtils;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseThemeActivity;

public class AppColorActivity extends BaseThemeActivity {

    /**
     * The check view now shown; colorClick hides it before showing the new one, so one check is
     * visible at a time.
     */
    private View lastCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_color);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView barTitle = findViewById(R.id.bar_title);
        barTitle.setText(R.string.app_color);

        // Any theme id the mapping does not know falls back to the blue check.
        lastCheck = findViewById(switchViewIdByThemeId());
        lastCheck.setVisibility(View.VISIBLE);
    }

    /**
     * Called with the tapped swatch view, whose id picks the theme.
     */
    public void colorClick(View view) {
        int id = view.getId();
        // Taps that the utility reports as too fast a repeat on this id are dropped before any
        // state changes.
        if (ButtonUtils.isFastDoubleClick(id)) return;
        int oldThemeId = mLastAppThemeId;
        switch (view.getId()) {
            case R.id.app_color_blue:
                mLastAppThemeId = R.style.AppBlueTheme;
                break;
            case R.id.app_color_black:
                mLastAppThemeId = R.style.AppBlackTheme;
                break;
            case R.id.app_color_yellow:
                mLastAppThemeId = R.style.AppYellowTheme;
                break;
            case R.id.app_color_pink:
                mLastAppThemeId = R.style.AppPinkTheme;
                break;
            case R.id.app_color_green:
                mLastAppThemeId = R.style.AppGreenTheme;
                break;
            case R.id.app_color_coffee:
                mLastAppThemeId = R.style.AppCoffeeTheme;
                break;
            case R.id.app_color_orange:
                mLastAppThemeId = R.style.AppOrangeTheme;
                break;
        }

        // Tapping the color already chosen, or a view id outside the switch, leaves the theme id
        // unchanged and returns here, so nothing is saved or restarted.
        if (oldThemeId == mLastAppThemeId) return;

        // The key is the inherited mScale value followed by "AppTheme"; apply writes it
        // asynchronously.
        mAppSharedPref.edit().putInt(mScale.concat("AppTheme"), mLastAppThemeId).apply();
        View checkImg = findViewById(switchViewIdByThemeId());
        lastCheck.setVisibility(View.INVISIBLE);
        lastCheck = checkImg;
        lastCheck.setVisibility(View.VISIBLE);

        // Restart so the new theme is applied
        Intent intent = getIntent();
        // finish runs first, then the same intent, extras included, starts a new instance that
        // runs onCreate again.
        finish();
        startActivity(intent);
    }

    /**
     * Blue and any unmatched id both give check_blue, so a view id is always returned.
     */
    private int switchViewIdByThemeId() {
        int viewId;
        switch (mLastAppThemeId) {
            case R.style.AppBlackTheme:
                viewId = R.id.check_black;
                break;
            case R.style.AppYellowTheme:
                viewId = R.id.check_yellow;
                break;
            case R.style.AppPinkTheme:
                viewId = R.id.check_pink;
                break;
            case R.style.AppGreenTheme:
                viewId = R.id.check_green;
                break;
            case R.style.AppCoffeeTheme:
                viewId = R.id.check_coffee;
                break;
            case R.style.AppOrangeTheme:
                viewId = R.id.check_orange;
                break;
            case R.style.AppBlueTheme:
            default:
                viewId = R.id.check_blue;
                break;
        }
        return viewId;
    }
}
