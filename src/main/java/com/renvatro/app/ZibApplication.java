package com.renvatro.app;

import android.app.Application;

import app.vpn2.TaskDispatcher;

public class ZibApplication extends Application {
    /** The running application, set when the process starts. */
    public static ZibApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A process killed while the VPN ran left its running marker: count it now.
        TaskDispatcher.INSTANCE.checkUncleanStop();
    }
}
