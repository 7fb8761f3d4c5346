package app.vpn2;

public final class ResetLambda extends X1.h_2 implements e2.p_2 {
    public final XrayService xrayService;

    public ResetLambda(XrayService xrayService, V1.d_2 completion) {
        super(2, completion);
        this.xrayService = xrayService;
    }

    @Override
    public final V1.d_2 j(V1.d_2 completion, Object value) {
        return new ResetLambda(this.xrayService, completion);
    }

    @Override
    public final Object c(Object scope, Object completion) {
        ResetLambda resetLambda = (ResetLambda) j((V1.d_2) completion, (n2.v_2) scope);
        T1.g unit = T1.g.a;
        resetLambda.m(unit);
        return unit;
    }

    @Override
    public final Object m(Object result) {
        L0.a_2.Q(result);
        // Goes straight to finishStop, with none of the listener callbacks or Stopped transition
        // done in StopXrayLambda.
        XrayService.finishStop(this.xrayService);
        return T1.g.a;
    }
}
