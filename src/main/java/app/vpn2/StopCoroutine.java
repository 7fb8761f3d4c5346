/*
 * Coroutine that finishes a stop: it unregisters the service's close receiver, leaves the
 * foreground and removes the notification, then calls XrayService.finishStop. invoke runs a fresh
 * instance at once.
 */
package app.vpn2;

import app.vpn.support.CoroutineImpl;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.vpn.support.SuspendFunction2;
import kotlinx.coroutines.CoroutineScope;

public final class StopCoroutine extends CoroutineImpl implements SuspendFunction2 {
    public final XrayService service;

    public StopCoroutine(XrayService service, Continuation completion) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        // Runs a fresh instance at once; unit is returned whatever invokeSuspend returns.
        StopCoroutine coroutine = (StopCoroutine) create((Continuation) obj2, scope);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Continuation completion, Object p) {
        return new StopCoroutine(this.service, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        XrayService xrayService = this.service;
        // The receiver is removed and the notification dropped before finishStop, so both are gone
        // by the time the final stop step runs.
        xrayService.unregisterCloseReceiver();
        xrayService.getNotifier().stopForegroundService();
        XrayService.finishStop(xrayService);
        return Unit.INSTANCE;
    }
}
