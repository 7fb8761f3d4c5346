package app.vpn2;

/**
 * Continuation that re-enters XrayService.startAndVerify on resume.
 */
public final class StateContinuation extends X1.c_2 {
    public Object result;
    public int label;
    public final XrayService service;

    public StateContinuation(XrayService service, X1.c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        // Sets the sign bit of label on every resume and keeps the lower bits unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.service.startAndVerify(this);
    }
}
