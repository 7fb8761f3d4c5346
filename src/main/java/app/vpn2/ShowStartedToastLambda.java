/*
 * Coroutine block that shows the service_started toast, but only if the bound XrayService is still
 * Started when the block runs.
 */
package app.vpn2;

import com.renvatro.app.R;
import com.renvatro.app.state.VpnStatus;
import app.vpn.support.CoroutineImpl;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.vpn.support.SuspendFunction2;
import kotlinx.coroutines.CoroutineScope;

public final class ShowStartedToastLambda extends CoroutineImpl implements SuspendFunction2 {
    public final XrayService xrayService;

    public ShowStartedToastLambda(XrayService xrayService, Continuation completion) {
        super(2, completion);
        this.xrayService = xrayService;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        // Each copy keeps just the service; the value argument is ignored.
        return new ShowStartedToastLambda(this.xrayService, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ShowStartedToastLambda showStartedToastLambda = (ShowStartedToastLambda) create((Continuation) completion, (CoroutineScope) scope);
        Unit unit = Unit.INSTANCE;
        // Always returns unit, whatever invokeSuspend does.
        showStartedToastLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failed resume result before the state is read.
        ResultKt.throwOnFailure(result);
        // The state is read when the block runs, not when it was built. If it moved to Stopped or
        // Starting in between, no toast appears.
        if (this.xrayService.stateHolder.getValue() == VpnStatus.Started) {
            this.xrayService.getNotifier().showToast(R.string.service_started);
        }
        return Unit.INSTANCE;
    }
}
