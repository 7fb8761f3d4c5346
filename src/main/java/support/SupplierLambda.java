/*
 * Looks up the NotificationManager of the ForegroundNotifier's service again on each call.
 */
package support;

import android.app.NotificationManager;
import android.content.Context;

import app.vpn2.ForegroundNotifier;

import kotlin.jvm.functions.Function0;

/** Supplier picked by kind; kind 1 gives the notifier's NotificationManager. */
public final class SupplierLambda implements Function0<Object> {
    public final int kind;
    public final Object owner;

    public SupplierLambda(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        // kind is not read here. owner must be a ForegroundNotifier, or the cast throws
        // ClassCastException.
        return ((ForegroundNotifier) owner).service.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
