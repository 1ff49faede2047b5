/*
 * Hosts the scale screen while bound to the Bluetooth LE service: it binds in onCreate, unbinds
 * with the same connection in onDestroy, and swaps in a fat or baby scale fragment chosen by
 * mCategory.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.content.ServiceConnection;
import android.os.Bundle;

import com.norrilor.bluetooth.helper.BluetoothLeHelper;
import com.calnovex.pelbenix.fitbrick.ui.baby.BabyScaleFragment;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseFragmentActivity;
import com.calnovex.pelbenix.fitbrick.ui.fat.FatScaleFragment;
import com.calnovex.pelbenix.fitbrick.utils.Config;

public class ScaleActivity extends BaseFragmentActivity {

    private ServiceConnection mConn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection is kept so onDestroy can pass the same object back when unbinding.
        mConn = BluetoothLeHelper.bindBlueLeService(this);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, before super.onResume, so a new fragment replaces the previous one
        // each time the screen comes back.
        switchScaleFragment();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        BluetoothLeHelper.unbindBlueLeService(this, mConn);
        super.onDestroy();
    }

    private void switchScaleFragment() {
        switch (mCategory) {
            case Config.TypeScaleFat:
                replaceNewFragment(new FatScaleFragment(), "FatScaleFragment");
                break;
            case Config.TypeScaleBaby:
                replaceNewFragment(new BabyScaleFragment(), "BabyScaleFragment");
                break;
        }
    }
}
