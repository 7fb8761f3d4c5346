/*
 * Saved frame for LineSelector.chooseLine. It keeps the tag, the current sample, the iterator, the
 * message, the flags and the result across a suspension, and on resume it calls chooseLine again
 * with itself.
 */
package app.vpn2;

import java.util.Iterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChooseLineContinuation extends ContinuationImpl {
    public String tag;
    public ProbeSample sample;
    public Iterator iterator;
    public Object msg;
    public boolean testProxy;
    public int count;
    public Object result;
    public int label;
    public final LineSelector lineSelector;

    public ChooseLineContinuation(LineSelector lineSelector, Continuation completion) {
        super(completion);
        this.lineSelector = lineSelector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label just before re-entry, as a mark that chooseLine can test.
        this.label |= Integer.MIN_VALUE;
        return this.lineSelector.chooseLine(this);
    }
}
