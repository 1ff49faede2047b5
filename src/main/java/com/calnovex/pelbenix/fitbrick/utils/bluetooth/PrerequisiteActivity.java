/*
 * Asks for the location permission and opens the location settings through the given Activity.
 * Each getInstance call creates a new object, so the target and callback belong to a single
 * request.
 */
package com.calnovex.pelbenix.fitbrick.utils.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calnovex.pelbenix.fitbrick.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class PrerequisiteActivity extends Prerequisite<Activity> {

    private Activity activity;

    private PrerequisiteActivity(){

    }

    public static PrerequisiteActivity getInstance(){
        return new PrerequisiteActivity();
    }

    public void setTarget(Activity activity){
        this.activity = activity;
    }

    @Override
    protected Context getContext() {
        return activity;
    }

    @Override
    protected void requestPermissions() {
        // Request code 10 identifies the permission request. On success the location service is
        // checked next, and then either the callback runs or the GPS dialog is shown.
        AndPermission.with(activity)
                .permission(Permission.LOCATION)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // Successfully.
                        if(isGpsProviderEnabled()) {
                            if(getCallback() != null)
                                getCallback().invoke();
                        }
                        else {
                            dialogGps();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // Failure, if yes,
                        // user refused and Selected never again
                        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                            dialogDenied();
                        }
                        else {
                            Toast.makeText(activity, R.string.limited_location_title,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }).requestCode(10).start();
    }

    @Override
    protected void requestGps() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result returns to the activity's onActivityResult under code 11; this class does not
        // re-run the checks.
        activity.startActivityForResult(intent, 11);
    }
}
