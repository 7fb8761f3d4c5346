package app.compat;

import android.os.Handler;
import android.os.Looper;

/** API 28+ only. */
public final class AsyncHandlers {

    private AsyncHandlers() {}

    /** A handler on the looper whose messages skip synchronization barriers. */
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
