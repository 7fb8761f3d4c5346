/*
 * Coroutine body that calls success with one fixed boolean. It runs on whichever dispatcher
 * launches it; CheckVpnStatus launches it on MainDispatcher.main.
 */
package app.vpn;

import kotlin.coroutines.Continuation;
import app.vpn.support.CoroutineImpl;
import kotlinx.coroutines.CoroutineScope;
import app.vpn.support.CoroutineSupport;
import app.vpn.support.MethodChannelResult;
import app.vpn.support.SuspendFunction2;

import kotlin.Unit;

/** Replies to a method call with a boolean on [MainDispatcher.main]. */
public final class ReplyBoolean extends CoroutineImpl implements SuspendFunction2 {
    public final MethodChannelResult result;
    public final boolean value;

    public ReplyBoolean(MethodChannelResult result, boolean value, Continuation continuation) {
        super(2, continuation);
        this.result = result;
        this.value = value;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ReplyBoolean) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        // Copies result and value into a fresh instance; the scope argument is not used.
        return new ReplyBoolean(result, this.value, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSupport.throwOnFailure(result);
        // The boolean is boxed so it can be passed to success as an object.
        Boolean box = Boolean.valueOf(this.value);
        this.result.success(box);
        return Unit.INSTANCE;
    }
}
