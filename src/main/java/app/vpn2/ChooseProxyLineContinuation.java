/*
 * Saved frame for LineSelector.chooseProxyLine, holding its lists, iterator, current sample and
 * item, index and count while the call is suspended.
 */
package app.vpn2;

import java.util.Collection;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChooseProxyLineContinuation extends ContinuationImpl {
    public String tag;
    public List list;
    public List lines;
    public Collection collection;
    public Object iterator;
    public Object probeSample;
    public Object item;
    public int index;
    public int count;
    public Object result;
    public int label;
    public final LineSelector lineSelector;

    public ChooseProxyLineContinuation(LineSelector lineSelector, Continuation completion) {
        super(completion);
        this.lineSelector = lineSelector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // On resume the first argument is null and the frame itself is passed, with the sign bit
        // of label set just before.
        return this.lineSelector.chooseProxyLine(null, this);
    }
}
