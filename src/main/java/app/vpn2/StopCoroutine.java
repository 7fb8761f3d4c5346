package app.vpn2;

public final class StopCoroutine extends X1.h_2 implements e2.p_2 {
    public final XrayService service;

    public StopCoroutine(XrayService service, V1.d_2 completion) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        n2.v_2 scope = (n2.v_2) obj;
        // Builds a fresh instance and runs m at once; unit is returned whatever m returns.
        StopCoroutine coroutine = (StopCoroutine) j((V1.d_2) obj2, scope);
        T1.g unit = T1.g.a;
        coroutine.m(unit);
        return unit;
    }

    @Override
    public final V1.d_2 j(V1.d_2 completion, Object p) {
        return new StopCoroutine(this.service, completion);
    }

    @Override
    public final Object m(Object obj) {
        // Teardown runs in this fixed order: close receiver, then core, then finishStop.
        L0.a_2.Q(obj);
        XrayService xrayService = this.service;
        String configJson = XrayService.configJson;
        xrayService.unregisterCloseReceiver();
        xrayService.getCore().stop();
        XrayService.finishStop(xrayService);
        return T1.g.a;
    }
}
