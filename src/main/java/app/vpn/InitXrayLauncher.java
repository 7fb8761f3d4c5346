/*
 * Picks the config string to report from the running state and hands it to a ReplyWithString,
 * which is launched on MainDispatcher.main in the scope that create stored. Checking the state and
 * replying run as separate coroutines, so the reply is sent after this one returns.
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
import app.vpn2.XrayService;

import kotlin.Unit;

/**
 * Replies with the last config JSON while Xray is running, or an empty string otherwise.
 */
public final class InitXrayLauncher extends CoroutineImpl implements SuspendFunction2 {
    public Object scope;
    public final MethodChannelResult result;

    public InitXrayLauncher(MethodChannelResult result, Continuation continuation) {
        super(2, continuation);
        this.result = result;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((InitXrayLauncher) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        InitXrayLauncher launcher = new InitXrayLauncher(result, continuation);
        // invokeSuspend launches the reply into this scope, so create must keep it.
        launcher.scope = value;
        return launcher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineScope scope = (CoroutineScope) this.scope;
        CoroutineSupport.throwOnFailure(result);
        // lastConfigJson is read only while isRunning is true, so it is never returned when Xray
        // is stopped. The caller gets the empty string instead.
        String initialConfig = XrayBridge.isRunning() ? XrayService.lastConfigJson : "";
        Dispatcher defaultDispatcher = DispatcherHolder.defaultDispatcher;
        Launcher.launch(scope, MainDispatcher.main, new ReplyWithString(this.result, initialConfig, null), 2);
        return Unit.INSTANCE;
    }
}
