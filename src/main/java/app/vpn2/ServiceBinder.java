/*
 * Binder handed to clients on bind; connections add and remove their callbacks in listeners, and
 * forEachListener applies an action to each registered callback in list order.
 */
package app.vpn2;

import android.os.Binder;

import java.util.ArrayList;
import androidx.lifecycle.MutableLiveData;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ServiceBinder extends Binder {
    public final ArrayList listeners = new ArrayList();

    public ServiceBinder(MutableLiveData status) {}

    public final void forEachListener(Function1<ConnectionCallback, Unit> action) {
        ArrayList listeners = this.listeners;
        // The size is read once, so callbacks added during the loop are not visited in this pass.
        int size = listeners.size();
        int i = 0;
        while (i < size) {
            Object listener = listeners.get(i);
            i++;
            action.invoke((ConnectionCallback) listener);
        }
    }
}
