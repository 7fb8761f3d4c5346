package app.vpn2;

public final class TaskDispatcher extends TelemetryCounters {
    /**
     * Shared instance, created once when the class loads.
     */
    public static final TaskDispatcher INSTANCE = new TaskDispatcher(new N1.e_2(4));

    public TaskDispatcher(N1.e_2 coroutineScope) {
        super(coroutineScope);
    }
}
