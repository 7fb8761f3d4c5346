/*
 * Coroutine body that passes one map to success on whichever dispatcher launches it.
 * FetchMobileStartStats launches it on MainDispatcher.main.
 */
package app.vpn;

import java.util.Map;

import kotlin.coroutines.Continuation;
import app.vpn.support.CoroutineImpl;
import kotlinx.coroutines.CoroutineScope;
import app.vpn.support.CoroutineSupport;
import app.vpn.support.MethodChannelResult;
import app.vpn.support.SuspendFunction2;

import kotlin.Unit;

/** Replies to a method call with a map on [MainDispatcher.main]. */
public final class ReplyMap extends CoroutineImpl implements SuspendFunction2 {
    public final MethodChannelResult result;
    /**
     * May be null, as when FetchMobileStartStats fails to take its snapshot. It is passed to
     * success as is.
     */
    public final Map map;

    public ReplyMap(MethodChannelResult result, Map map, Continuation continuation) {
        super(2, continuation);
        this.result = result;
        this.map = map;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ReplyMap) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        // Copies result and map into a fresh instance; the scope argument is not used.
        return new ReplyMap(result, map, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSupport.throwOnFailure(result);
        this.result.success(this.map);
        return Unit.INSTANCE;
    }
}
