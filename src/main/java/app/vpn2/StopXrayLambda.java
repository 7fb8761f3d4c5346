package app.vpn2;

import com.renvatro.app.state.ErrorCode;
import com.renvatro.app.state.VpnStatus;

import java.util.ArrayList;

public final class StopXrayLambda extends X1.h_2 implements e2.p_2 {
    public final XrayService xrayService;
    public final ErrorCode reason;
    public final String message;

    public StopXrayLambda(XrayService xrayService, ErrorCode reason, String message, V1.d_2 completion) {
        super(2, completion);
        this.xrayService = xrayService;
        this.reason = reason;
        this.message = message;
    }

    @Override
    public final V1.d_2 j(V1.d_2 completion, Object value) {
        return new StopXrayLambda(this.xrayService, this.reason, this.message, completion);
    }

    @Override
    public final Object c(Object scope, Object completion) {
        StopXrayLambda stopXrayLambda = (StopXrayLambda) j((V1.d_2) completion, (n2.v_2) scope);
        T1.g unit = T1.g.a;
        stopXrayLambda.m(unit);
        return unit;
    }

    @Override
    public final Object m(Object result) {
        L0.a_2.Q(result);
        // The receiver and toast are cleared on both paths, including a restart.
        this.xrayService.unregisterCloseReceiver();
        this.xrayService.getCore().cancelToast();
        // A pending restart skips the listener callbacks and the Stopped state, and finishStop
        // takes over instead.
        if (this.xrayService.startAgain) {
            XrayService.finishStop(this.xrayService);
            return T1.g.a;
        }
        ServiceBinder serviceBinder = this.xrayService.effects;
        ErrorCode errorCode = this.reason;
        String msg = this.message;
        ArrayList listeners = serviceBinder.listeners;
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            StateListener listener = (StateListener) listeners.get(i);
            // Listeners get the ENTRIES element at the reason's ordinal.
            int ordinal = errorCode.ordinal();
            listener.owner.callbacks.onStopped((ErrorCode) ErrorCode.ENTRIES.get(ordinal), msg);
        }
        // Stopped is set only after every listener has been told.
        this.xrayService.stateHolder.f(VpnStatus.Stopped);
        return T1.g.a;
    }
}
