package com.norrilor.bluetooth.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the part of Android that Robolectric leaves out: creates BluetoothLeService and hands its
 * binder to whoever binds it (BluetoothLeHelper.bindBlueLeService).
 */
public class BluetoothLeServiceHost {
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BluetoothLeService.class);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, BluetoothLeService.class), service.onBind(intent));
    }
}
