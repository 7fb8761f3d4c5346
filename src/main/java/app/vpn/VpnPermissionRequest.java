/*
 * Asks the system whether the VPN consent dialog is needed and, if so, starts it from the stored
 * activity. The coroutine's result is whether the dialog was started; a failure is reported
 * through the activity's alert instead of being thrown.
 */
package app.vpn;

import android.content.Intent;
import android.net.VpnService;

import com.renvatro.app.state.ErrorCode;
import kotlin.coroutines.Continuation;
import app.vpn.support.CoroutineImpl;
import kotlinx.coroutines.CoroutineScope;
import app.vpn.support.CoroutineSupport;
import app.vpn.support.SuspendFunction2;

import com.renvatro.app.MainActivity;

import kotlin.Unit;

/**
 * Requests VPN permission. If the system shows the consent dialog,
 * the result comes back through [MainActivity.onActivityResult].
 */
public final class VpnPermissionRequest extends CoroutineImpl implements SuspendFunction2 {
    public final MainActivity activity;

    public VpnPermissionRequest(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((VpnPermissionRequest) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new VpnPermissionRequest(activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        MainActivity activity = this.activity;
        CoroutineSupport.throwOnFailure(result);
        // Stays false when no dialog is needed or when prepare throws.
        boolean prompted = false;
        try {
            // prepare returns null when consent is already granted, so then no activity is
            // started. Request code 1001 is what onActivityResult will receive.
            Intent consent = VpnService.prepare(activity);
            if (consent != null) {
                activity.startActivityForResult(consent, 1001);
                prompted = true;
            }
        } catch (Exception e) {
            // The failure message goes to the activity as a RequestVPNPermission alert, and
            // prompted stays false.
            activity.sendAlert(ErrorCode.RequestVPNPermission, e.getMessage());
        }
        // Auto-boxed to Boolean as the coroutine's return value.
        return prompted;
    }
}
