package N1;

import android.content.Context;
import android.content.SharedPreferences;

import app.vpn.AppContexts;
import prefs.PreferencesProvider;

/** Preferences opener picked by kind; kind 4 opens the telemetry counters. */
public final class e_2 implements PreferencesProvider {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }

    @Override
    public SharedPreferences invoke() {
        if (kind != 4) {
            throw new IllegalArgumentException("no preferences of kind " + kind);
        }
        return AppContexts.get().getSharedPreferences("telemetry", Context.MODE_PRIVATE);
    }
}
