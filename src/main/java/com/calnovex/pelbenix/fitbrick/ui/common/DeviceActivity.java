/*
 * Shows one device fragment chosen by the "ExtraDevice" string extra of the launching intent,
 * falling back to the device list when the extra is absent or empty. The choice goes to the base
 * class's replaceNewFragment, with the name reused as the fragment tag.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calnovex.pelbenix.fitbrick.ui.base.BaseFragmentActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.fragment.DeviceChoiceFragment;
import com.calnovex.pelbenix.fitbrick.ui.common.fragment.DeviceListFragment;

public class DeviceActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String extra = intent.getStringExtra("ExtraDevice");
        switchDeviceFragment(TextUtils.isEmpty(extra) ? "DeviceListFragment" : extra);
    }

    /**
     * A name matching neither case replaces no fragment.
     */
    private void switchDeviceFragment(String name) {
        switch (name) {
            case "DeviceListFragment":
                replaceNewFragment(new DeviceListFragment(), "DeviceListFragment");
                break;
            case "DeviceChoiceFragment":
                replaceNewFragment(DeviceChoiceFragment.newInstance(true), "DeviceChoiceFragment");
                break;
        }
    }
}
