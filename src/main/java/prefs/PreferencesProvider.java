package prefs;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;

/** Opens the preferences that TelemetryCounters keeps its counters in. */
public interface PreferencesProvider extends Function0<SharedPreferences> {
}
