/*
 * Runnable whose action is picked by kind: 0 asks the running XrayService instance to stop, and
 * any other value only reads a static field and does nothing else.
 */
package app.vpn2;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class DelayedAction implements Runnable {
    public final int kind;

    public DelayedAction(int i) {
        this.kind = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                XrayService instance = XrayService.instance;
                // With no instance present, a stop request is silently dropped.
                if (instance != null) {
                    instance.requestStop();
                }
                return;
            }
            default: {
                // Only touches the receiver class; the value is not used.
                int unused = AlarmManagerSchedulerBroadcastReceiver.a;
                return;
            }
        }
    }
}
