/*
 * Coroutine body that turns a running flag into a status string and answers the call with it.
 * ReportVpnState launches it on MainDispatcher.main after reading the flag.
 */
package app.vpn;

import com.renvatro.app.state.VpnStatus;
import kotlin.coroutines.Continuation;
import app.vpn.support.CoroutineImpl;
import kotlinx.coroutines.CoroutineScope;
import app.vpn.support.CoroutineSupport;
import app.vpn.support.MethodChannelResult;
import app.vpn.support.SuspendFunction2;

import kotlin.Unit;

/** Replies with the status string that matches the running state, on [MainDispatcher.main]. */
public final class ReplyVpnStatus extends CoroutineImpl implements SuspendFunction2 {
    public final MethodChannelResult result;
    public final boolean running;

    public ReplyVpnStatus(MethodChannelResult result, boolean running, Continuation continuation) {
        super(2, continuation);
        this.result = result;
        this.running = running;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ReplyVpnStatus) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        // Copies result and the flag into a fresh instance; the scope argument is not used.
        return new ReplyVpnStatus(result, running, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSupport.throwOnFailure(result);
        // running true gives VpnStatus.Started's value and false gives VpnStatus.Stopped's. The
        // reply is whatever getValue returns for that constant.
        String status = (this.running ? VpnStatus.Started : VpnStatus.Stopped).getValue();
        this.result.success(status);
        return Unit.INSTANCE;
    }
}
