/*
 * Checks that WindowInsetsHelper.getCurrentInsets, turned back into WindowInsets, equals the
 * insets of the WindowManager's current window metrics for the application context.
 */
package app.window;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.WindowManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsHelperTest {
    @Test
    public void getCurrentInsetsWrapsTheWindowMetricsInsets() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(
                context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets(),
                WindowInsetsHelper.INSTANCE.getCurrentInsets(context).toWindowInsets());
    }
}
