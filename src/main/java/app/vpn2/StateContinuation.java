/*
 * Continuation for XrayService.startAndVerify: it stores the value it is resumed with, sets the
 * sign bit of label, and calls startAndVerify again with itself, so result and label persist
 * between resumptions.
 */
package app.vpn2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final XrayService service;

    public StateContinuation(XrayService service, Continuation completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.startAndVerify(this);
    }
}
