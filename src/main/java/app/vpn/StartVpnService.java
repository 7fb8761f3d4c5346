/*
 * Starts the service named by the stored intent from the application context. The call is picked
 * by API level and nothing is replied.
 */
package app.vpn;

import android.content.Intent;
import android.os.Build;

import kotlin.coroutines.Continuation;
import app.vpn.support.CoroutineImpl;
import kotlinx.coroutines.CoroutineScope;
import app.vpn.support.CoroutineSupport;
import androidx.core.content.ContextCompat;
import app.vpn.support.SuspendFunction2;

import com.renvatro.app.ZibApplication;

import kotlin.Unit;

/**
 * Starts the service for the given intent, as a foreground service on Android 8+.
 */
public final class StartVpnService extends CoroutineImpl implements SuspendFunction2 {
    public final Intent intent;

    public StartVpnService(Intent intent, Continuation continuation) {
        super(2, continuation);
        this.intent = intent;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((StartVpnService) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new StartVpnService(intent, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSupport.throwOnFailure(result);
        ZibApplication app = ZibApplication.instance;
        // The application context is used, so the start does not depend on an activity.
        ZibApplication application = AppContexts.get();
        // Foreground starts exist from API 26, and a service started that way must call
        // startForeground soon after. Older versions use a plain startService.
        if (Build.VERSION.SDK_INT >= 26) {
            ContextCompat.startForegroundService(application, intent);
        } else {
            application.startService(intent);
        }
        return Unit.INSTANCE;
    }
}
