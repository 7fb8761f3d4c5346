/*
 * Coroutine block that reports a failed start by showing the service_start_fail toast through the
 * notifier. It then walks the service's listener list once.
 */
package app.vpn2;

import com.renvatro.app.R;

import java.util.ArrayList;
import app.vpn.support.CoroutineImpl;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.vpn.support.SuspendFunction2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.collections.CollectionsKt;

public final class ShowMessageLambda extends CoroutineImpl implements SuspendFunction2 {
    public final XrayService xrayService;

    public ShowMessageLambda(XrayService xrayService, Continuation completion) {
        super(2, completion);
        this.xrayService = xrayService;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        // Copies carry only the service; the value argument is dropped.
        return new ShowMessageLambda(this.xrayService, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ShowMessageLambda showMessageLambda = (ShowMessageLambda) create((Continuation) completion, (CoroutineScope) scope);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is ignored, and callers always get unit.
        showMessageLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown before any toast is shown.
        ResultKt.throwOnFailure(result);
        this.xrayService.getNotifier().showToast(R.string.service_start_fail);
        ArrayList listeners = this.xrayService.effects.listeners;
        // The size is read once, so listeners added during the loop are not visited.
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            ((ConnectionCallback) listeners.get(i)).getClass();
            CollectionsKt.toList(CollectionsKt.emptyList());
        }
        return Unit.INSTANCE;
    }
}
