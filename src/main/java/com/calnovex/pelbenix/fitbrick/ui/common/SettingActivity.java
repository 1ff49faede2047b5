/*
 * Settings hub: it sets up the toolbar, hides the target-weight row unless the category is the fat
 * scale, and sends taps on the setting rows through settingClick to the matching screen. Each
 * start method opens one activity, and the device screen also gets an extra that names the
 * fragment to show.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.norrilor.lib.utils.ButtonUtils;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseThemeActivity;
import com.calnovex.pelbenix.fitbrick.utils.Config;

public class SettingActivity extends BaseThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textBarTitle = findViewById(R.id.bar_title);
        textBarTitle.setText(R.string.system_setting);

        LinearLayout targetWeight = findViewById(R.id.target_weight);
        // Target weight applies only to the fat scale, so for every other category the row is GONE
        // and takes no space; TargetActivity itself always shows the fat fragment.
        if (mCategory != Config.TypeScaleFat) {
            targetWeight.setVisibility(View.GONE);
        } else {
            targetWeight.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dispatches on the clicked view's id; ids not listed in the switch do nothing.
     */
    public void settingClick(View view) {
        int id = view.getId();
        // When ButtonUtils.isFastDoubleClick reports a quick repeat on this id, the tap is
        // dropped, so a double tap does not start the same screen twice.
        if(ButtonUtils.isFastDoubleClick(id)) return;
        switch (id) {
            case R.id.user_manager:
                startUserManager();
                break;
            case R.id.device_manager:
                startDeviceManager();
                break;
            case R.id.app_color:
                startAppColor();
                break;
            case R.id.language_choose:
                startLanguage();
                break;
            case R.id.unit_choose:
                startUnitSet();
                break;
            case R.id.target_weight:
                startTarget();
                break;
            case R.id.about:
                startAbout();
                break;
        }
    }

    private void startPersonalModify() {
        startActivity(new Intent(this, UserActivity.class));
    }

    private void startUserManager() {
        startActivity(new Intent(this, UserManagerActivity.class));
    }

    private void startDeviceManager() {
        Intent intent = new Intent(this, DeviceActivity.class);
        // The extra names the fragment to be shown, here the device list.
        intent.putExtra("ExtraDevice", "DeviceListFragment");
        startActivity(intent);
    }

    private void startAppColor() {
        startActivity(new Intent(this, AppColorActivity.class));
    }

    private void startTarget() {
        startActivity(new Intent(this, TargetActivity.class));
    }

    private void startUnitSet() {
        startActivity(new Intent(this, UnitSetActivity.class));
    }

    private void startLanguage() {
        startActivity(new Intent(this, LanguageActivity.class));
    }

    private void startAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }
}
