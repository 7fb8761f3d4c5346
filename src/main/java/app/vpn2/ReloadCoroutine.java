/*
 * Coroutine run after a start attempt: when no stop was requested, it sets the shared status to
 * Started and, if the core is marked running and the configuration changed since it was started,
 * launches a fresh state coroutine on the IO dispatcher to reload. It then clears the running flag
 * and returns true when no stop was requested, else false.
 */
package app.vpn2;

import android.util.Log;

import com.renvatro.app.state.VpnStatus;
import app.vpn.support.CoroutineImpl;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.vpn.support.SuspendFunction2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class ReloadCoroutine extends CoroutineImpl implements SuspendFunction2 {
    public final XrayService service;

    public ReloadCoroutine(XrayService service, Continuation completion) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        // Each call builds a new instance and runs its body once, returning the body's Boolean.
        return ((ReloadCoroutine) create((Continuation) obj2, scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation completion, Object p) {
        return new ReloadCoroutine(this.service, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        boolean stopRequested = this.service.stopRequested;
        // The result is fixed from the stop flag read at entry, not from what happens after.
        Boolean valueOf = !stopRequested;
        XrayService xrayService = this.service;
        if (!stopRequested) {
            xrayService.stateHolder.setValue(VpnStatus.Started);
            if (xrayService.xrayRunning) {
                String lastConfigJson = XrayService.lastConfigJson;
                // A mismatch means configJson was replaced while the previous start was in
                // progress.
                if (!lastConfigJson.equals(XrayService.configJson)) {
                    Log.d("A/XrayService", "a new configuration came in meanwhile: reloading");
                    ServiceStateCoroutine block = new ServiceStateCoroutine(xrayService, null);
                    BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, block);
                }
            }
        }
        // Cleared on both paths, after the reload check has read it.
        xrayService.xrayRunning = false;
        return valueOf;
    }
}
