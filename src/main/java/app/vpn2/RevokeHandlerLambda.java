/*
 * Coroutine block run when the VPN is revoked. It reads the service's XrayService and counts a
 * revocation in telemetry only while the state is Started or Starting. It then requests a stop in
 * every case.
 */
package app.vpn2;

import android.content.SharedPreferences;
import android.util.Log;

import com.renvatro.app.bg.RenvaTroService;
import com.renvatro.app.state.VpnStatus;
import app.vpn.support.CoroutineImpl;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.vpn.support.SuspendFunction2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;

public final class RevokeHandlerLambda extends CoroutineImpl implements SuspendFunction2 {
    public final RenvaTroService service;

    public RevokeHandlerLambda(RenvaTroService renvaTroService, Continuation completion) {
        super(2, completion);
        this.service = renvaTroService;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        return new RevokeHandlerLambda(this.service, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        RevokeHandlerLambda revokeHandlerLambda = (RevokeHandlerLambda) create((Continuation) completion, (CoroutineScope) scope);
        Unit unit = Unit.INSTANCE;
        revokeHandlerLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        XrayService xrayService = this.service.xrayService;
        // If xrayService was never assigned, this throws UninitializedPropertyAccessException and
        // no stop is requested; the throw null after it is never reached.
        if (xrayService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("xrayService");
            throw null;
        }
        // Any other state is not counted, so a revoke that arrives after shutdown leaves the
        // counter unchanged.
        if (xrayService.stateHolder.getValue() == VpnStatus.Started || xrayService.stateHolder.getValue() == VpnStatus.Starting) {
            TelemetryCounters telemetry = TaskDispatcher.INSTANCE;
            // Holding the telemetry lock makes the read, increment and apply on the preferences a
            // single step for other code that locks the same object.
            synchronized (telemetry) {
                SharedPreferences.Editor editor = telemetry.preferences().edit();
                telemetry.increment(editor, "revoked").apply();
                Log.d("A/Telemetry", "vpn revoked by the system");
            }
        }
        xrayService.requestStop();
        return Unit.INSTANCE;
    }
}
