package app.vpn;

import com.renvatro.app.state.VpnStatus;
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

import androidx.lifecycle.LiveData;

import kotlin.Unit;

/**
 * Replies true only when the service is not active, its status is Stopped
 * (or unknown) and Xray is not running.
 */
public final class CheckVpnStatus extends CoroutineImpl implements SuspendFunction2 {
    public Object scope;
    public final MethodChannelResult result;

    public CheckVpnStatus(MethodChannelResult result, Continuation continuation) {
        super(2, continuation);
        this.result = result;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((CheckVpnStatus) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        CheckVpnStatus check = new CheckVpnStatus(result, continuation);
        check.scope = value;
        return check;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        VpnStatus status = VpnStatus.Stopped;
        CoroutineScope scope = (CoroutineScope) this.scope;
        CoroutineSupport.throwOnFailure(result);
        boolean idle;
        // If the active flag is set, the reply is false without any further checks.
        if (!XrayService.active) {
            XrayService service = XrayService.instance;
            VpnStatus current = null;
            if (service != null && (service.stateHolder != null)) {
                LiveData<VpnStatus> stateLive = service.stateHolder;
                current = stateLive.getValue();
            }
            // No service, no state holder, or a LiveData that holds no value yet all count as
            // Stopped.
            if (current == null) {
                current = status;
            }
            // True only when everything is idle. For example, active false, status
            // Stopped and Xray not running gives true; a Started status or a running Xray gives
            // false.
            idle = (current == status) && !XrayBridge.isRunning();
        } else {
            idle = false;
        }
        Dispatcher defaultDispatcher = DispatcherHolder.defaultDispatcher;
        Launcher.launch(scope, MainDispatcher.main, new ReplyBoolean(this.result, idle, null), 2);
        return Unit.INSTANCE;
    }
}
