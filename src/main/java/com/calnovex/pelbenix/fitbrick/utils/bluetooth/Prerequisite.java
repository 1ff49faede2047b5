/*
 * Base logic for meeting the location prerequisites of a scan; subclasses supply the context and
 * the actual permission and settings requests. The checks read the location permission and, on API
 * 23 and above, whether the GPS or network provider is on. Three static flags, shared by every
 * instance and subclass, stop the same dialog from opening twice and set priority: an open denied
 * dialog blocks the permission dialog, and an open permission dialog blocks the GPS dialog.
 * Subclasses run the stored callback once both checks pass.
 */
package com.calnovex.pelbenix.fitbrick.utils.bluetooth;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.calnovex.pelbenix.fitbrick.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

public abstract class Prerequisite<T> {

    /**
     * Each flag is set when its dialog shows and cleared only in that dialog's dismiss listener.
     */
    private static boolean showingPermissionDialog; //No permission for location
    private static boolean showingGpsDialog; //GPS is off
    private static boolean showingDeniedDialog; //Location permission never agree
    /**
     * Held per instance and may be null; every caller checks for null before invoking it.
     */
    private Callback callback;

    protected abstract Context getContext();
    public abstract void setTarget(T t);
    protected abstract void requestPermissions();
    protected abstract void requestGps();

    /**
     * Checks AndPermission's location permission group against the subclass context.
     */
    public boolean checkPermissions(){
        return AndPermission.hasPermission(getContext(), Permission.LOCATION);
    }

    public boolean isGpsProviderEnabled(){
        // Below API 23 the location service is treated as on without checking.
        if(Build.VERSION.SDK_INT >= 23) {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

            // Either the GPS or the network provider is enough.
            if(locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                return true;
            }
            else return false;
        }
        else return true;
    }


    public void dialogPermissions(){
        // Does nothing while the denied dialog or another permission dialog is open.
        if(!showingDeniedDialog && !showingPermissionDialog){
            showingPermissionDialog = true;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle(R.string.request_location_permission);
            alertDialog.setMessage(R.string.request_location_permission_message);
            alertDialog.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Hands off to the subclass, whose result callback may go on to dialogGps or
                    // dialogDenied.
                    requestPermissions();
                }
            });
            // Not cancelable, so it closes only through its button, which also fires the dismiss
            // listener that clears the flag.
            alertDialog.setCancelable(false);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override public void onDismiss(DialogInterface d) {
                    showingPermissionDialog = false;
                }
            });
            alertDialog.show();
        }
    }


    public void dialogGps(){

        // Yields to an open permission dialog, since the permission must be granted first.
        if(!showingPermissionDialog && !showingGpsDialog) {
            showingGpsDialog = true;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle(R.string.location_service_disable);
            alertDialog.setMessage(R.string.excuse_enable_location);
            alertDialog.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The subclass opens the system location settings; the checks are not repeated
                    // here when the user returns.
                    requestGps();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override public void onDismiss(DialogInterface d) {
                    showingGpsDialog = false;
                }
            });
            alertDialog.show();
            System.out.println("AlertDialog GPS - showing");
        }
    }

    protected void dialogDenied(){
        // While this dialog is open, showingDeniedDialog also blocks dialogPermissions.
        if(!showingDeniedDialog){
            showingDeniedDialog = true;
            // The SettingService from AndPermission supplies the actions for the two buttons:
            // execute for the settings button and cancel for the cancel button.
            final SettingService settingService = AndPermission.defineSettingDialog(getContext());
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

            alertDialog.setTitle(R.string.limited_location_title);
            alertDialog.setMessage(R.string.limited_access_coarse_location);
            alertDialog.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    settingService.execute();
                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    settingService.cancel();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override public void onDismiss(DialogInterface d) {
                    showingDeniedDialog = false;
                }
            });
            alertDialog.show();
        }
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Run once the permission is held and the location service is on.
     */
    public interface Callback{
        void invoke();
    }
}
