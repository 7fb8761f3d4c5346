/*
 * Tracks an activity's binding to the service: on connect it keeps the ServiceBinder and adds its
 * own ConnectionCallback to the binder's listeners; unbind removes that callback and unbinds. The
 * bound flag records whether this connection holds a binding, so unbind does its work only after a
 * successful connect.
 */
package app.vpn2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.renvatro.app.MainActivity;

public final class VpnServiceConnection implements ServiceConnection {
    public final MainActivity activity;
    public final MainActivity owner;
    public ServiceBinder binder;
    public boolean bound;
    public final ConnectionCallback connectionCallback;

    public VpnServiceConnection(MainActivity activity, MainActivity owner) {
        this.activity = activity;
        this.owner = owner;
        this.connectionCallback = new ConnectionCallback(this);
    }

    public final void unbind() {
        // When not bound, nothing happens, so calling unbind twice is harmless.
        if (this.bound) {
            ServiceBinder binder = this.binder;
            if (binder != null) {
                binder.listeners.remove(this.connectionCallback);
            }
            try {
                // Any exception from unbinding is swallowed, so bound is still reset to false.
                this.activity.unbindService(this);
            } catch (Exception unused) {
            }
            this.bound = false;
        }
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A binder of another type is ignored, leaving binder null and bound false.
        ServiceBinder serviceBinder = iBinder instanceof ServiceBinder ? (ServiceBinder) iBinder : null;
        if (serviceBinder == null) {
            return;
        }
        this.binder = serviceBinder;
        serviceBinder.listeners.add(this.connectionCallback);
        this.bound = true;
        Log.d("A/ServiceConnection", "Service connected");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // The system dropped the link; state is reset here without calling unbindService.
        this.binder = null;
        this.bound = false;
        Log.d("A/ServiceConnection", "Service disconnected");
    }
}
