/*
 * Coroutine block that decides whether a restart begins. If the service is Started and no stop was
 * requested, it moves the state to Starting and answers true; otherwise it answers false.
 */
package app.vpn2;

import com.renvatro.app.state.VpnStatus;
import app.vpn.support.CoroutineImpl;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.vpn.support.SuspendFunction2;
import kotlinx.coroutines.CoroutineScope;

public final class StartedCheckLambda extends CoroutineImpl implements SuspendFunction2 {
    public final XrayService xrayService;

    public StartedCheckLambda(XrayService xrayService, Continuation completion) {
        super(2, completion);
        this.xrayService = xrayService;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        return new StartedCheckLambda(this.xrayService, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Unlike the sibling blocks, invoke returns the result of invokeSuspend, so the caller
        // receives the Boolean decision.
        return ((StartedCheckLambda) create((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Example: a Started service with stopRequested true gives false and keeps its Started
        // state.
        boolean shouldRestart = this.xrayService.stateHolder.getValue() == VpnStatus.Started && !this.xrayService.stopRequested;
        if (shouldRestart) {
            this.xrayService.stateHolder.setValue(VpnStatus.Starting);
        }
        return Boolean.valueOf(shouldRestart);
    }
}
