package app.vpn2;

public final class StopServiceLambda extends X1.h_2 implements e2.p_2 {
    public final XrayService xrayService;

    public StopServiceLambda(XrayService xrayService, V1.d_2 completion) {
        super(2, completion);
        this.xrayService = xrayService;
    }

    @Override
    public final V1.d_2 j(V1.d_2 completion, Object value) {
        return new StopServiceLambda(this.xrayService, completion);
    }

    @Override
    public final Object c(Object scope, Object completion) {
        StopServiceLambda stopServiceLambda = (StopServiceLambda) j((V1.d_2) completion, (n2.v_2) scope);
        T1.g unit = T1.g.a;
        stopServiceLambda.m(unit);
        return unit;
    }

    @Override
    public final Object m(Object result) {
        L0.a_2.Q(result);
        // This only asks the hosting Android service to stop. Teardown happens later in its own
        // lifecycle, not before this returns.
        this.xrayService.service.stopSelf();
        return T1.g.a;
    }
}
