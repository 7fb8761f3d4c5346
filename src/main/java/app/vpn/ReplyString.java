/*
 * Coroutine body that calls success with one fixed string on whichever dispatcher launches it. It
 * does not switch threads itself.
 */
package app.vpn;

import kotlin.coroutines.Continuation;
import app.vpn.support.CoroutineImpl;
import kotlinx.coroutines.CoroutineScope;
import app.vpn.support.CoroutineSupport;
import app.vpn.support.MethodChannelResult;
import app.vpn.support.SuspendFunction2;

import kotlin.Unit;

/** Replies to a method call with a string. */
public final class ReplyString extends CoroutineImpl implements SuspendFunction2 {
    public final MethodChannelResult result;
    public final String value;

    public ReplyString(MethodChannelResult result, String value, Continuation continuation) {
        super(2, continuation);
        this.result = result;
        this.value = value;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ReplyString) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        // Copies result and value into a fresh instance; the scope argument is not used.
        return new ReplyString(result, this.value, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSupport.throwOnFailure(result);
        // value goes to success unchanged, null included.
        this.result.success(this.value);
        return Unit.INSTANCE;
    }
}
