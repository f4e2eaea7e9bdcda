// Stand-in for android.support.v4.app.ActivityCompat (support-v4): the platform permission check.
package android.support.v4.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // A null permission goes on to the platform call here, unlike the support library, which
        // throws IllegalArgumentException first.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
