/*
 * Builds Handler objects for a Looper and prefers asynchronous handlers, whose messages are not
 * held back by synchronization barriers. The constructor also creates a lock object. mainHandler
 * starts unset, so any code that reads it must handle null until something assigns it.
 */
package app.async;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.base.TaskExecutor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;

public final class HandlerFactory extends TaskExecutor {

    public final Object lock;
    public volatile Handler mainHandler;

    public HandlerFactory() {
        // The pool is created but not kept.
        Executors.newFixedThreadPool(4, new WorkerThreadFactory());
        this.lock = new Object();
    }

    /**
     * From API 28 the public createAsync factory is used. On any reflection failure the result
     * falls back to an ordinary synchronous Handler on the same looper, so callers always get a
     * usable handler.
     */
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper);
        }
        // Older releases hide the async constructor, so it is reached by reflection.
        try {
            Constructor<Handler> constructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE);
            // The arguments are the looper, a null callback and true for the async flag, matching
            // the (Looper, Callback, boolean) signature looked up above.
            return constructor.newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException unused) {
            return new Handler(looper);
        }
    }
}
