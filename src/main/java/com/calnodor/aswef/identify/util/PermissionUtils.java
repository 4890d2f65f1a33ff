/*
 * Thin wrapper around XXPermissions that makes one request for all the listed permissions. Only
 * the all-granted case and the denied-for-good case are acted on.
 */
package com.calnodor.aswef.identify.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.List;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

/**
 * Runtime permissions: the callback runs once every listed permission is granted. A permission
 * denied for good opens the app's settings page; BaseActivity.onSystemPermissionReturned runs when
 * the user comes back from it.
 */
public class PermissionUtils {

    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                // A partial grant also arrives here, with all false; in that case the callback is
                // not run.
                if (all) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied(List<String> denied, boolean doNotAskAgain) {
                // An ordinary denial does nothing, so the user can be asked again. Only a
                // permanent denial sends the user to the settings page for the same permissions.
                if (doNotAskAgain) {
                    XXPermissions.startPermissionActivity(activity, permissions);
                }
            }
        });
    }

    public static void requestPermissions(Fragment fragment, PermissionCallback callback, String... permissions) {
        // requireActivity throws when the fragment is not attached, so call this only while it is.
        requestPermissions(fragment.requireActivity(), callback, permissions);
    }

    public interface PermissionCallback {
        void onGranted();
    }
}
