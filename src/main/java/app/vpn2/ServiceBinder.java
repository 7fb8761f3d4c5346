package app.vpn2;

import android.os.Binder;

import java.util.ArrayList;

public final class ServiceBinder extends Binder {
    public final ArrayList listeners = new ArrayList();

    public ServiceBinder(androidx.lifecycle.z_2 status) {}

    /**
     * Size is read once, so listeners added during the loop are not called this round.
     */
    public final void forEachListener(e2.l_2 action) {
        ArrayList listeners = this.listeners;
        int size = listeners.size();
        int i = 0;
        while (i < size) {
            Object listener = listeners.get(i);
            i++;
            action.e((ConnectionCallback) listener);
        }
    }
}
