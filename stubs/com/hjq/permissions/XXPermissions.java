// Stand-in for XXPermissions: over the platform permission API. request asks the system for the missing
// permissions; when the activity comes back after the system dialog it answers from the granted state:
// hasPermission(granted, isAll) if any was granted, else noPermission(denied, quick), quick when the system
// will not ask again.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XXPermissions {
    private final Activity activity;
    private String[] permissions = new String[0];

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(final OnPermission call) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!isHasPermission(activity, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            call.hasPermission(Arrays.asList(permissions), true);
            return;
        }
        // Unlike the library, which takes the outcome from the permission result callback, this
        // stub waits for the activity's next resume and checks the granted state again; any resume
        // after the request counts.
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                a.unregisterActivityLifecycleCallbacks(this);
                answer(call);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
        activity.requestPermissions(missing.toArray(new String[0]), 1);
    }

    private void answer(OnPermission call) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean quick = false;
        for (String p : permissions) {
            if (isHasPermission(activity, p)) {
                granted.add(p);
            } else {
                denied.add(p);
                quick |= !activity.shouldShowRequestPermissionRationale(p);
            }
        }
        if (!granted.isEmpty()) {
            call.hasPermission(granted, denied.isEmpty());
        } else {
            call.noPermission(denied, quick);
        }
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
