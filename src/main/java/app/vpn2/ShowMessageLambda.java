package app.vpn2;

import com.renvatro.app.R;

import java.util.ArrayList;

public final class ShowMessageLambda extends X1.h_2 implements e2.p_2 {
    public final XrayService xrayService;

    public ShowMessageLambda(XrayService xrayService, V1.d_2 completion) {
        super(2, completion);
        this.xrayService = xrayService;
    }

    @Override
    public final V1.d_2 j(V1.d_2 completion, Object value) {
        return new ShowMessageLambda(this.xrayService, completion);
    }

    @Override
    public final Object c(Object scope, Object completion) {
        ShowMessageLambda showMessageLambda = (ShowMessageLambda) j((V1.d_2) completion, (n2.v_2) scope);
        T1.g unit = T1.g.a;
        // The result of m is ignored, and callers always get unit.
        showMessageLambda.m(unit);
        return unit;
    }

    @Override
    public final Object m(Object result) {
        L0.a_2.Q(result);
        // The toast is shown before any listener runs.
        this.xrayService.getCore().showToast(R.string.service_start_fail);
        ArrayList listeners = this.xrayService.effects.listeners;
        // Size is read once, so listeners added during the loop are skipped. A null entry throws.
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            ((StateListener) listeners.get(i)).getClass();
            U1.h_2.m0(U1.p_2.f);
        }
        return T1.g.a;
    }
}
