package app.vpn2;

public final class StopContinuation extends X1.c_2 {
    public v2.a_2 mutex;
    public int count;
    public int index;
    public Object result;
    public int suspendFlags;
    public final XrayService xrayService;

    public StopContinuation(XrayService xrayService, X1.c_2 completion) {
        super(completion);
        this.xrayService = xrayService;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        // The sign bit marks a resumed frame, so stopXray continues from its saved fields.
        this.suspendFlags |= Integer.MIN_VALUE;
        return XrayService.stopXray(this.xrayService, this);
    }
}
