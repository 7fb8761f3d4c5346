/*
 * Coroutine block that finishes a stop of the bound XrayService. invoke makes a fresh copy for the
 * given completion, runs it once with Unit and returns Unit.
 */
package app.vpn2;

import app.vpn.support.CoroutineImpl;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.vpn.support.SuspendFunction2;
import kotlinx.coroutines.CoroutineScope;

public final class ResetLambda extends CoroutineImpl implements SuspendFunction2 {
    public final XrayService xrayService;

    public ResetLambda(XrayService xrayService, Continuation completion) {
        super(2, completion);
        this.xrayService = xrayService;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        return new ResetLambda(this.xrayService, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ResetLambda resetLambda = (ResetLambda) create((Continuation) completion, (CoroutineScope) scope);
        Unit unit = Unit.INSTANCE;
        resetLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result is rethrown here, so finishStop does not run.
        ResultKt.throwOnFailure(result);
        XrayService.finishStop(this.xrayService);
        return Unit.INSTANCE;
    }
}
