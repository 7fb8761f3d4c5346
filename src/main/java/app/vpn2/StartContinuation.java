package app.vpn2;

public final class StartContinuation extends X1.c_2 {
    public v2.a_2 mutex;
    public int count;
    public int index;
    public boolean flag;
    public Object result;
    public int suspendFlags;
    public final XrayService xrayService;

    public StartContinuation(XrayService xrayService, X1.c_2 completion) {
        super(completion);
        this.xrayService = xrayService;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        // Setting the sign bit marks this frame as resumed, so reloadService continues from it
        // rather than starting over.
        this.suspendFlags |= Integer.MIN_VALUE;
        return XrayService.reloadService(this.xrayService, this);
    }
}
