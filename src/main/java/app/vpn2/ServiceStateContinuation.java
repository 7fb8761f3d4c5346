/*
 * Saved frame for XrayService.launchXray. It keeps only the resume result and the flags, and on
 * resume it sets the sign bit of suspendFlags and calls launchXray again with itself.
 */
package app.vpn2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceStateContinuation extends ContinuationImpl {
    public Object result;
    public int suspendFlags;
    public final XrayService xrayService;

    public ServiceStateContinuation(XrayService xrayService, Continuation completion) {
        super(completion);
        this.xrayService = xrayService;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.xrayService.launchXray(this);
    }
}
