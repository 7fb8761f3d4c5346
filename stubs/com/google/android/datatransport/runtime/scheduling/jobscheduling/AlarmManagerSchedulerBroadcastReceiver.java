// Stand-in: the real class is part of Google's datatransport runtime library, which isn't on this
// build's classpath. Only the member the app touches (static int a, in DelayedAction) is here.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public final class AlarmManagerSchedulerBroadcastReceiver {
    public static int a;
}
