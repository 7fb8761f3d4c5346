package app.window;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import app.checks.Checks;
import app.compat.WindowInsetsWrapper;

public final class WindowInsetsHelper {

    public static final WindowInsetsHelper INSTANCE = new WindowInsetsHelper();

    public final WindowInsetsWrapper getCurrentInsets(Context context) {
        Checks.checkParameter(context, "context");
        // getCurrentWindowMetrics exists only from API 30, so callers must check the version
        // first.
        WindowInsets windowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        // The message names the expression being checked.
        Checks.checkValue(windowInsets, "context.getSystemService\u2026indowMetrics.windowInsets");
        return WindowInsetsWrapper.wrap(null, windowInsets);
    }
}
