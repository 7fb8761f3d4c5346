package app.vpn2;

import com.renvatro.app.state.VpnStatus;

public final class StartedCheckLambda extends X1.h_2 implements e2.p_2 {
    public final XrayService xrayService;

    public StartedCheckLambda(XrayService xrayService, V1.d_2 completion) {
        super(2, completion);
        this.xrayService = xrayService;
    }

    @Override
    public final V1.d_2 j(V1.d_2 completion, Object value) {
        return new StartedCheckLambda(this.xrayService, completion);
    }

    @Override
    public final Object c(Object scope, Object completion) {
        // Each call runs a fresh copy bound to the given completion.
        return ((StartedCheckLambda) j((V1.d_2) completion, (n2.v_2) scope)).m(T1.g.a);
    }

    @Override
    public final Object m(Object result) {
        L0.a_2.Q(result);
        // True only while Started with no stop requested. In that case the state drops to Starting
        // before the result is returned.
        boolean shouldRestart = this.xrayService.stateHolder.d() == VpnStatus.Started && !this.xrayService.stopRequested;
        if (shouldRestart) {
            this.xrayService.stateHolder.f(VpnStatus.Starting);
        }
        return Boolean.valueOf(shouldRestart);
    }
}
