package app.vpn2;

import android.util.Log;

import n2.n0_2;
import status.VpnStatus;

public final class ReloadCoroutine extends X1.h_2 implements e2.p_2 {
    public final XrayService service;

    public ReloadCoroutine(XrayService service, V1.d_2 completion) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        n2.v_2 scope = (n2.v_2) obj;
        return ((ReloadCoroutine) j((V1.d_2) obj2, scope)).m(T1.g.a);
    }

    @Override
    public final V1.d_2 j(V1.d_2 completion, Object p) {
        return new ReloadCoroutine(this.service, completion);
    }

    /**
     * Returns true unless a stop was requested; xrayRunning is cleared on every path.
     */
    @Override
    public final Object m(Object obj) {
        V1.j_2 emptyContext = V1.j_2.f;
        L0.a_2.Q(obj);
        boolean stopRequested = this.service.stopRequested;
        Boolean valueOf = !stopRequested;
        XrayService xrayService = this.service;
        // With a pending stop the status is not set to Started and no reload starts.
        if (!stopRequested) {
            xrayService.stateHolder.f(VpnStatus.Started);
            if (xrayService.xrayRunning) {
                String lastConfigJson = XrayService.lastConfigJson;
                String configJson = XrayService.configJson;
                // If the configuration changed while starting, a new ServiceStateCoroutine is
                // launched to apply it.
                if (!lastConfigJson.equals(XrayService.configJson)) {
                    Log.d("A/XrayService", "a new configuration came in meanwhile: reloading");
                    V1.i_2 dispatcher = n2.D_2.b;
                    ServiceStateCoroutine block = new ServiceStateCoroutine(xrayService, null);
                    // 2 & 1 is 0, so context is always dispatcher.
                    V1.i_2 context = (2 & 1) != 0 ? emptyContext : dispatcher;
                    n2.w_2 start = n2.w_2.DEFAULT;
                    V1.i_2 combinedContext = n2.x.b(emptyContext, context, true);
                    u2.e_2 defaultDispatcher = n2.D_2.a;
                    // The default dispatcher is added only when the combined context is not
                    // already it and has no V1.e_2.f element.
                    V1.i_2 finalContext = combinedContext != defaultDispatcher && combinedContext.m(V1.e_2.f) == null
                            ? combinedContext.c(defaultDispatcher) : combinedContext;
                    n2.a_2 coroutine = new n0_2(finalContext, true);
                    coroutine.X(start, coroutine, block);
                }
            }
        }
        // Cleared even when a reload was just launched.
        xrayService.xrayRunning = false;
        return valueOf;
    }
}
