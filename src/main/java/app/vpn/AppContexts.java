package app.vpn;

import android.content.Context;
import android.net.ConnectivityManager;

import com.renvatro.app.ZibApplication;

/** The one place for the application context and its ConnectivityManager. */
public final class AppContexts {
    private AppContexts() {}

    public static ZibApplication get() {
        return ZibApplication.instance;
    }

    public static ConnectivityManager connectivityManager() {
        return (ConnectivityManager) get().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
