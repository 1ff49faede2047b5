/*
 * Hosts the data sync screen, showing a fat or baby sync fragment chosen by mCategory, and
 * disconnects the shared Bluetooth LE manager when the activity is destroyed.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.os.Bundle;

import com.norrilor.bluetooth.manager.BluetoothLeManager;
import com.calnovex.pelbenix.fitbrick.ui.baby.BabySyncFragment;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseFragmentActivity;
import com.calnovex.pelbenix.fitbrick.ui.fat.FatSyncFragment;
import com.calnovex.pelbenix.fitbrick.utils.Config;

public class SyncActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchSyncFragment();
    }

    private void switchSyncFragment() {
        // Other categories add no fragment, but onDestroy still disconnects.
        switch (mCategory) {
            case Config.TypeScaleFat:
                replaceNewFragment(new FatSyncFragment(), "BabySyncFragment");
                break;
            case Config.TypeScaleBaby:
                replaceNewFragment(new BabySyncFragment(), "BabySyncFragment");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        BluetoothLeManager.getBluetooth().disconnect();
        super.onDestroy();
    }
}
