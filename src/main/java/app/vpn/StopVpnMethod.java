/*
 * Handles a stop request in a fixed order: it clears XrayService.active, queues DelayedAction on
 * the main thread, stops RenvaTroService and answers true. If any step throws an Exception, it
 * answers with STOP_ERROR instead. Steps that ran before the failure are not undone, so active may
 * already be false.
 */
package app.vpn;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import kotlin.coroutines.Continuation;
import app.vpn.support.CoroutineImpl;
import kotlinx.coroutines.CoroutineScope;
import app.vpn.support.CoroutineSupport;
import androidx.core.content.ContextCompat;
import androidx.core.os.ExecutorCompat;
import app.vpn.support.MethodChannelResult;
import app.vpn.support.SuspendFunction2;
import app.vpn2.DelayedAction;
import app.vpn2.XrayService;

import com.renvatro.app.ZibApplication;
import com.renvatro.app.bg.RenvaTroService;

import java.util.concurrent.Executor;

import kotlin.Unit;

/**
 * Clears the active flag, runs DelayedAction on the main thread, stops RenvaTroService, and replies
 * true.
 */
public final class StopVpnMethod extends CoroutineImpl implements SuspendFunction2 {
    public final MethodChannelResult result;

    public StopVpnMethod(MethodChannelResult result, Continuation continuation) {
        super(2, continuation);
        this.result = result;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((StopVpnMethod) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new StopVpnMethod(result, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSupport.throwOnFailure(result);
        try {
            Log.d("A/VpnMethodHandler", "Stop requested, sending broadcast + stopping service");
            // Cleared first, so CheckVpnStatus reports not idle only on its other checks while the
            // stop is under way.
            XrayService.active = false;
            ZibApplication app = ZibApplication.instance;
            Context context = AppContexts.get();
            // Both branches run tasks on the main looper: getMainExecutor exists from API 28, and
            // older versions wrap a main-looper Handler.
            Executor executor = Build.VERSION.SDK_INT >= 28 ? ContextCompat.getMainExecutor(context) : ExecutorCompat.create(new Handler(context.getMainLooper()));
            // execute only queues DelayedAction, so it may run after stopService below.
            executor.execute(new DelayedAction(0));
            Context context2 = AppContexts.get();
            context2.stopService(new Intent(context2, RenvaTroService.class));
            this.result.success(Boolean.TRUE);
        } catch (Exception e) {
            Log.e("A/VpnMethodHandler", "Stop failed", e);
            this.result.error("STOP_ERROR", e.getMessage(), null);
        }
        return Unit.INSTANCE;
    }
}
