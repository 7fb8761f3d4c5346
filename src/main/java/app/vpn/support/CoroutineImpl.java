/*
 * Lets subclasses implement create with the completion first. The final override maps Kotlin's
 * create(value, completion) onto that form.
 */
package app.vpn.support;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/** Kotlin's SuspendLambda, with create taking the completion first. */
public abstract class CoroutineImpl extends SuspendLambda {
    protected CoroutineImpl(int arity, Continuation completion) {
        super(arity, completion);
    }

    public abstract Continuation create(Continuation completion, Object value);

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Only the argument order changes.
        return create(completion, value);
    }
}
