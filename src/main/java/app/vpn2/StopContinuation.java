/*
 * Saved frame for XrayService.stopXray. It holds the Mutex, a count and an index while suspended,
 * and on resume it sets the sign bit of suspendFlags and calls stopXray again with itself.
 */
package app.vpn2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class StopContinuation extends ContinuationImpl {
    public Mutex mutex;
    public int count;
    public int index;
    public Object result;
    public int suspendFlags;
    public final XrayService xrayService;

    public StopContinuation(XrayService xrayService, Continuation completion) {
        super(completion);
        this.xrayService = xrayService;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.suspendFlags |= Integer.MIN_VALUE;
        return XrayService.stopXray(this.xrayService, this);
    }
}
