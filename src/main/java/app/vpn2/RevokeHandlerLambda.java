package app.vpn2;

import android.content.SharedPreferences;
import android.util.Log;

import com.renvatro.app.bg.RenvaTroService;
import com.renvatro.app.state.VpnStatus;

public final class RevokeHandlerLambda extends X1.h_2 implements e2.p_2 {
    public final RenvaTroService service;

    public RevokeHandlerLambda(RenvaTroService renvaTroService, V1.d_2 completion) {
        super(2, completion);
        this.service = renvaTroService;
    }

    @Override
    public final V1.d_2 j(V1.d_2 completion, Object value) {
        return new RevokeHandlerLambda(this.service, completion);
    }

    @Override
    public final Object c(Object scope, Object completion) {
        RevokeHandlerLambda revokeHandlerLambda = (RevokeHandlerLambda) j((V1.d_2) completion, (n2.v_2) scope);
        T1.g unit = T1.g.a;
        revokeHandlerLambda.m(unit);
        return unit;
    }

    @Override
    public final Object m(Object result) {
        L0.a_2.Q(result);
        XrayService xrayService = this.service.xrayService;
        // A null xrayService ends the handler with an exception, so no stop is requested.
        if (xrayService == null) {
            f2.g.g("xrayService");
            throw null;
        }
        // Telemetry is recorded only when the revoke hits a Started or Starting session.
        if (xrayService.stateHolder.d() == VpnStatus.Started || xrayService.stateHolder.d() == VpnStatus.Starting) {
            TelemetryStore telemetry = TaskDispatcher.telemetry;
            // Locking the shared store keeps this edit from interleaving with other code that
            // locks it.
            synchronized (telemetry) {
                SharedPreferences.Editor editor = telemetry.getPreferences().edit();
                telemetry.recordEvent(editor, "revoked").apply();
                Log.d("A/Telemetry", "vpn revoked by the system");
            }
        }
        // Stop is requested in every state, even when nothing was recorded.
        xrayService.requestStop();
        return T1.g.a;
    }
}
