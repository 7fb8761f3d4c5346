package app.vpn.support;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public final class ForegroundCompat {
    private ForegroundCompat() {}

    public static void startForegroundService(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }
}
