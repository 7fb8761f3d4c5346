package app.vpn2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SwitchLineContinuation extends ContinuationImpl {
    public String tag;
    public Object result;
    public int label;
    public final LineSelector lineSelector;

    public SwitchLineContinuation(LineSelector lineSelector, Continuation completion) {
        super(completion);
        this.lineSelector = lineSelector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Re-entry passes null, and switchLine resumes from this frame, flagged as resumed by the
        // sign bit above.
        return this.lineSelector.switchLine(null, this);
    }
}
