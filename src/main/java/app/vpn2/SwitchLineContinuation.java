package app.vpn2;

public final class SwitchLineContinuation extends X1.c_2 {
    public String tag;
    public Object result;
    public int label;
    public final LineSelector lineSelector;

    public SwitchLineContinuation(LineSelector lineSelector, X1.c_2 completion) {
        super(completion);
        this.lineSelector = lineSelector;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Re-entry passes null, and switchLine resumes from this frame, flagged as resumed by the
        // sign bit above.
        return this.lineSelector.switchLine(null, this);
    }
}
