package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.vpn.AppContexts;

/** Opens the preferences that the telemetry counters are kept in. */
public final class TelemetryPreferences implements PreferencesProvider {
    @Override
    public SharedPreferences invoke() {
        return AppContexts.get().getSharedPreferences("telemetry", Context.MODE_PRIVATE);
    }
}
