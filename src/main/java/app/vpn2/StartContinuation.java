/*
 * Saved frame for XrayService.reloadService. It keeps the held Mutex, a count, an index and a flag
 * across a suspension, and on resume it marks suspendFlags with the sign bit and calls
 * reloadService again with itself.
 */
package app.vpn2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class StartContinuation extends ContinuationImpl {
    public Mutex mutex;
    public int count;
    public int index;
    public boolean flag;
    public Object result;
    public int suspendFlags;
    public final XrayService xrayService;

    public StartContinuation(XrayService xrayService, Continuation completion) {
        super(completion);
        this.xrayService = xrayService;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.suspendFlags |= Integer.MIN_VALUE;
        return XrayService.reloadService(this.xrayService, this);
    }
}
