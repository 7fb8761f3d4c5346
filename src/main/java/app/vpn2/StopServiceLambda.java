/*
 * Coroutine block that asks the Android service owned by the bound XrayService to stop itself.
 * invoke builds a fresh copy for the completion, runs it once and returns Unit.
 */
package app.vpn2;

import app.vpn.support.CoroutineImpl;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.vpn.support.SuspendFunction2;
import kotlinx.coroutines.CoroutineScope;

public final class StopServiceLambda extends CoroutineImpl implements SuspendFunction2 {
    public final XrayService xrayService;

    public StopServiceLambda(XrayService xrayService, Continuation completion) {
        super(2, completion);
        this.xrayService = xrayService;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        // The value argument is not kept; only the service carries over.
        return new StopServiceLambda(this.xrayService, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        StopServiceLambda stopServiceLambda = (StopServiceLambda) create((Continuation) completion, (CoroutineScope) scope);
        Unit unit = Unit.INSTANCE;
        stopServiceLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown, and stopSelf is then not called.
        ResultKt.throwOnFailure(result);
        this.xrayService.service.stopSelf();
        return Unit.INSTANCE;
    }
}
