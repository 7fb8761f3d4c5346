package app.vpn2;

public final class ServiceStateContinuation extends X1.c_2 {
    public Object result;
    public int suspendFlags;
    public final XrayService xrayService;

    public ServiceStateContinuation(XrayService xrayService, X1.c_2 completion) {
        super(completion);
        this.xrayService = xrayService;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        // The sign bit marks the frame as resumed before launchXray is re-entered with it.
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.xrayService.launchXray(this);
    }
}
