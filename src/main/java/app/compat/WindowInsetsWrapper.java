package app.compat;

import android.view.View;
import android.view.WindowInsets;

/** The app's holder of a platform WindowInsets. */
public final class WindowInsetsWrapper {
    public final WindowInsets insets;

    private WindowInsetsWrapper(WindowInsets insets) {
        this.insets = insets;
    }

    /** view may be null; the insets are kept as given. */
    public static WindowInsetsWrapper wrap(View view, WindowInsets insets) {
        if (insets == null) {
            throw new NullPointerException("insets");
        }
        return new WindowInsetsWrapper(insets);
    }
}
