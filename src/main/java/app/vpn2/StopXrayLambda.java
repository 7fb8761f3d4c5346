/*
 * Coroutine block that completes an Xray stop. It detaches the close receiver and cancels any
 * toast. It then either finishes the stop for a pending restart, or tells each listener why the
 * service stopped and sets the state to Stopped.
 */
package app.vpn2;

import com.renvatro.app.state.ErrorCode;
import com.renvatro.app.state.VpnStatus;

import java.util.ArrayList;
import app.vpn.support.CoroutineImpl;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.vpn.support.SuspendFunction2;
import kotlinx.coroutines.CoroutineScope;

public final class StopXrayLambda extends CoroutineImpl implements SuspendFunction2 {
    public final XrayService xrayService;
    public final ErrorCode reason;
    public final String message;

    public StopXrayLambda(XrayService xrayService, ErrorCode reason, String message, Continuation completion) {
        super(2, completion);
        this.xrayService = xrayService;
        this.reason = reason;
        this.message = message;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        // Copies carry the service, the error code and the message; the value argument is dropped.
        return new StopXrayLambda(this.xrayService, this.reason, this.message, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        StopXrayLambda stopXrayLambda = (StopXrayLambda) create((Continuation) completion, (CoroutineScope) scope);
        Unit unit = Unit.INSTANCE;
        stopXrayLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        this.xrayService.unregisterCloseReceiver();
        this.xrayService.getNotifier().cancelToast();
        // With startAgain set, listeners are not told and the state is not set to Stopped;
        // finishStop handles the rest.
        if (this.xrayService.startAgain) {
            XrayService.finishStop(this.xrayService);
            return Unit.INSTANCE;
        }
        ServiceBinder serviceBinder = this.xrayService.effects;
        ErrorCode errorCode = this.reason;
        String msg = this.message;
        ArrayList listeners = serviceBinder.listeners;
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            ConnectionCallback listener = (ConnectionCallback) listeners.get(i);
            // The code is looked up again by ordinal in ENTRIES, which yields the constant at the
            // same position; for example, ordinal 2 gives the third entry.
            int ordinal = errorCode.ordinal();
            listener.owner.connectionCallback.onStopped((ErrorCode) ErrorCode.ENTRIES.get(ordinal), msg);
        }
        // Stopped is set only after all listeners have run, so each listener still sees the
        // earlier state.
        this.xrayService.stateHolder.setValue(VpnStatus.Stopped);
        return Unit.INSTANCE;
    }
}
