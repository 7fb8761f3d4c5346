package app.vpn2;

import com.renvatro.app.R;
import com.renvatro.app.state.VpnStatus;

public final class ShowStartedToastLambda extends X1.h_2 implements e2.p_2 {
    public final XrayService xrayService;

    public ShowStartedToastLambda(XrayService xrayService, V1.d_2 completion) {
        super(2, completion);
        this.xrayService = xrayService;
    }

    @Override
    public final V1.d_2 j(V1.d_2 completion, Object value) {
        return new ShowStartedToastLambda(this.xrayService, completion);
    }

    @Override
    public final Object c(Object scope, Object completion) {
        ShowStartedToastLambda showStartedToastLambda = (ShowStartedToastLambda) j((V1.d_2) completion, (n2.v_2) scope);
        T1.g unit = T1.g.a;
        // Always returns unit, whatever m does.
        showStartedToastLambda.m(unit);
        return unit;
    }

    @Override
    public final Object m(Object result) {
        L0.a_2.Q(result);
        // The state is read when this runs, not when it was queued. Any other state shows no
        // toast.
        if (this.xrayService.stateHolder.d() == VpnStatus.Started) {
            this.xrayService.getCore().showToast(R.string.service_started);
        }
        return T1.g.a;
    }
}
