/*
 * Keeps one process-wide AppExecutors, created on first request, and each instance builds its own
 * HandlerFactory in the constructor.
 */
package app.async;

import app.base.TaskExecutor;

public final class AppExecutors extends TaskExecutor {

    public static volatile AppExecutors instance;
    public final HandlerFactory handler;

    public AppExecutors() {
        this.handler = new HandlerFactory();
    }

    /**
     * Double-checked locking: the volatile read skips the lock once the instance is set, and the
     * second check inside the lock stops two racing threads from each building an instance.
     */
    public static AppExecutors getInstance() {
        AppExecutors appExecutors = instance;
        if (appExecutors != null) {
            return appExecutors;
        }
        synchronized (AppExecutors.class) {
            if (instance == null) {
                instance = new AppExecutors();
            }
        }
        return instance;
    }
}
