/*
 * Checks the location permission and the location service needed before a Bluetooth scan, for
 * either an Activity or a Fragment. If the permission is missing, the permission dialog is shown
 * first. If the permission is held but location is off, the GPS dialog is shown instead, and when
 * both checks pass the callback runs at once.
 */
package com.calnovex.pelbenix.fitbrick.utils.bluetooth;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class BluetoothScanPrerequisite {

    /**
     * Passes a null callback, so when both checks already pass nothing further runs.
     */
    public static void achieveBluetoothScanPrerequisite(Activity activity) {
        PrerequisiteActivity prerequisite = PrerequisiteActivity.getInstance();
        prerequisite.setTarget(activity);
        achieve(prerequisite, null);
    }

    /**
     * The fragment helper is a shared singleton, so this call replaces any earlier target and
     * callback.
     */
    public static void achieveBluetoothScanPrerequisite(Fragment fragment, Prerequisite.Callback callback) {
        PrerequisiteFragment prerequisite = PrerequisiteFragment.getInstance();
        prerequisite.setTarget(fragment);
        achieve(prerequisite, callback);
    }

    private static void achieve(Prerequisite prerequisite, Prerequisite.Callback callback) {
        prerequisite.setCallback(callback);
        boolean hasPermission = prerequisite.checkPermissions();
        boolean isGpsOn = prerequisite.isGpsProviderEnabled();

        if(!(hasPermission && isGpsOn)) {
            if (!hasPermission){
                prerequisite.dialogPermissions();
            }else{
                prerequisite.dialogGps();
            }
        }else{
            if(prerequisite.getCallback() != null)
                prerequisite.getCallback().invoke();
        }
    }
}
