package app.vpn2;

import java.util.Iterator;

/**
 * Suspension frame for chooseLine. The iterator, sample and count fields carry the loop's position
 * across each suspension.
 */
public final class ChooseLineContinuation extends X1.c_2 {
    public String tag;
    public ProbeSample sample;
    public Iterator iterator;
    public Object msg;
    public boolean testProxy;
    public int count;
    public Object result;
    public int label;
    public final LineSelector lineSelector;

    public ChooseLineContinuation(LineSelector lineSelector, X1.c_2 completion) {
        super(completion);
        this.lineSelector = lineSelector;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.lineSelector.chooseLine(this);
    }
}
