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
import java.util.List;

public final class XXPermissions {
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
                    // unknown to the platform: nothing to ask
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no package info: nothing to ask
        }
        return dangerous;
    }
}
