/*
 * Fetches the package's recorded process exits; pid 0 and limit 0 ask for every process with no
 * cap.
 */
package app.vpn2;

import android.app.ActivityManager;

import java.util.List;

public abstract class ProcessExitReasons {
    public static List getHistoricalProcessExitReasons(ActivityManager activityManager, String packageName) {
        return activityManager.getHistoricalProcessExitReasons(packageName, 0, 0);
    }
}
