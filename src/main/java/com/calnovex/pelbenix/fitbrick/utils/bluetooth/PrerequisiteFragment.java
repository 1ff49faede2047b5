/*
 * Asks for the location permission and opens the location settings through the target Fragment.
 * One shared instance serves every request, so each setTarget and setCallback call replaces the
 * values from the previous request.
 */
package com.calnovex.pelbenix.fitbrick.utils.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calnovex.pelbenix.fitbrick.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class PrerequisiteFragment extends Prerequisite<Fragment> {

    private Fragment fragment;

    private PrerequisiteFragment(){
    }

    public static PrerequisiteFragment getInstance(){
        // The holder class is initialized on first access, which creates the single instance
        // lazily.
        return Holder.instance;
    }

    public void setTarget(Fragment fragment){
        this.fragment = fragment;
    }

    @Override
    protected Context getContext() {
        // Fragment.getContext returns null while the fragment is not attached, so dialogs and
        // toasts need an attached target.
        return fragment.getContext();
    }

    @Override
    protected void requestPermissions() {
        // Follows the same flow as the Activity version. Request code 10 is used; success leads to
        // the location-service check, a permanent refusal to the denied dialog, and any other
        // refusal to a toast.
        AndPermission.with(fragment)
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
                        // Failure, if the user refused and selected never again
                        if (AndPermission.hasAlwaysDeniedPermission(fragment, deniedPermissions)) {
                            dialogDenied();
                        }
                        else {
                            Toast.makeText(getContext(), R.string.limited_location_title,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }).requestCode(10).start();
    }

    @Override
    protected void requestGps() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started from the fragment, so the result with code 11 comes back to that fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, 11);
    }

    static class Holder {
        static final PrerequisiteFragment instance = new PrerequisiteFragment();
    }
}
