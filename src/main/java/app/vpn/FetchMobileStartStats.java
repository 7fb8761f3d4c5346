/*
 * Takes the mobile-start snapshot from TaskDispatcher and answers the method call with it as a
 * map. invokeSuspend reads the snapshot on whichever dispatcher runs this coroutine, then launches
 * a ReplyMap on MainDispatcher.main in the scope that create stored. A failed take is logged, and
 * the caller gets a null map instead of an error reply.
 */
package app.vpn;

import android.util.Log;

import java.util.LinkedHashMap;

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
import app.vpn2.TaskDispatcher;

import kotlin.Unit;

public final class FetchMobileStartStats extends CoroutineImpl implements SuspendFunction2 {
    public Object scope;
    public final MethodChannelResult result;

    public FetchMobileStartStats(MethodChannelResult result, Continuation continuation) {
        super(2, continuation);
        this.result = result;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((FetchMobileStartStats) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        FetchMobileStartStats stats = new FetchMobileStartStats(result, continuation);
        // invokeSuspend launches the reply into this scope, so create must keep it.
        stats.scope = value;
        return stats;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineScope scope = (CoroutineScope) this.scope;
        CoroutineSupport.throwOnFailure(result);
        LinkedHashMap snapshot;
        // Catching Throwable means Errors as well as exceptions end in a null snapshot, so the
        // call is still answered.
        try {
            snapshot = TaskDispatcher.INSTANCE.takeMobileStart();
        } catch (Throwable th) {
            Log.w("A/VpnMethodHandler", "takeMobileStart failed: " + th.getMessage());
            snapshot = null;
        }
        Dispatcher defaultDispatcher = DispatcherHolder.defaultDispatcher;
        Launcher.launch(scope, MainDispatcher.main, new ReplyMap(this.result, snapshot, null), 2);
        return Unit.INSTANCE;
    }
}
