/*
 * Holds the single shared TelemetryCounters instance, built over new TelemetryPreferences; it adds
 * nothing else.
 */
package app.vpn2;

import prefs.TelemetryPreferences;

public final class TaskDispatcher extends TelemetryCounters {
    public static final TaskDispatcher INSTANCE = new TaskDispatcher(new TelemetryPreferences());

    public TaskDispatcher(TelemetryPreferences preferences) {
        super(preferences);
    }
}
