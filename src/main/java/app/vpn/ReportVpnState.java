/*
 * Reads whether Xray is running, then launches a ReplyVpnStatus on MainDispatcher.main. That
 * coroutine answers with a status string, not a boolean. Reading the state and replying are
 * separate coroutines in the scope that create stored.
 */
package app.vpn;

import kotlin.coroutines.Continuation;
import app.vpn.support.CoroutineImpl;
import kotlinx.coroutines.CoroutineScope;
import app.vpn.support.CoroutineSupport;
import app.vpn.support.Dispatcher;
import app.vpn.support.DispatcherHolder;
import app.vpn.support.Launcher;
import app.vpn.support.MainDispatcher;
import app.vpn.support.MethodChannelResult;
import app.vpn.support.SuspendFunction2;
import app.vpn2.XrayBridge;

import kotlin.Unit;

/** Replies with whether Xray is running. */
public final class ReportVpnState extends CoroutineImpl implements SuspendFunction2 {
    public Object scope;
    public final MethodChannelResult result;

    public ReportVpnState(MethodChannelResult result, Continuation continuation) {
        super(2, continuation);
        this.result = result;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ReportVpnState) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        ReportVpnState state = new ReportVpnState(result, continuation);
        // invokeSuspend launches the reply into this scope, so create must keep it.
        state.scope = value;
        return state;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineScope scope = (CoroutineScope) this.scope;
        CoroutineSupport.throwOnFailure(result);
        // Sampled once here; the reply reports this value even if the state changes before it is
        // sent.
        boolean running = XrayBridge.isRunning();
        Dispatcher defaultDispatcher = DispatcherHolder.defaultDispatcher;
        Launcher.launch(scope, MainDispatcher.main, new ReplyVpnStatus(this.result, running, null), 2);
        return Unit.INSTANCE;
    }
}
