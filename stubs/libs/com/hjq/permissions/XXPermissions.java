// Stand-in for XXPermissions (runtime-permission helper, not served by any registry here):
// with(activity).request(callback) asks the platform for the manifest's dangerous permissions
// not yet granted and reports the granted and denied lists (immediately when nothing needs
// asking).
package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    /** The platform's dangerous permissions, for a platform that can't describe its own (as the library keeps them). */
    private static final List<String> DANGEROUS = Arrays.asList(
            "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.CAMERA",
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS", "android.permission.CALL_PHONE",
            "android.permission.ANSWER_PHONE_CALLS", "android.permission.BODY_SENSORS", "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACTIVITY_RECOGNITION",
            "android.permission.POST_NOTIFICATIONS");

    private final Activity mActivity;

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public void request(OnPermission callback) {
        List<String> dangerous = manifestDangerousPermissions();
        List<String> granted = new ArrayList<String>();
        List<String> missing = new ArrayList<String>();
        for (String permission : dangerous) {
            if (Build.VERSION.SDK_INT >= 23
                    && mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            } else {
                granted.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.hasPermission(granted, true);
            return;
        }
        PermissionFragment.request(mActivity, granted, missing, callback);
    }

    private List<String> manifestDangerousPermissions() {
        List<String> dangerous = new ArrayList<String>();
        PackageManager pm = mActivity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return dangerous;
            }
            for (String permission : info.requestedPermissions) {
                try {
                    PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                    if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                            == PermissionInfo.PROTECTION_DANGEROUS) {
                        dangerous.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // not described by the platform: ask when the library knows it as dangerous
                    if (DANGEROUS.contains(permission)) {
                        dangerous.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no package info: nothing to ask
        }
        return dangerous;
    }
}
