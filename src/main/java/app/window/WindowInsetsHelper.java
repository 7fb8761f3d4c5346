/*
 * Reads the current window's insets from the WindowManager and wraps them as WindowInsetsCompat
 * for version-independent access.
 */
package app.window;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;

public final class WindowInsetsHelper {

    public static final WindowInsetsHelper INSTANCE = new WindowInsetsHelper();

    public final WindowInsetsCompat getCurrentInsets(Context context) {
        // A null context throws here, and the check below throws if the service chain yields null
        // insets.
        Intrinsics.checkNotNullParameter(context, "context");
        // getCurrentWindowMetrics exists only from API 30, so this path suits only those releases.
        WindowInsets windowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        Intrinsics.checkNotNullExpressionValue(windowInsets, "context.getSystemService\u2026indowMetrics.windowInsets");
        return WindowInsetsCompat.toWindowInsetsCompat(windowInsets, null);
    }
}
