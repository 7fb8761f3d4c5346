/*
 * Answers a method call with the Xray core version string. Unlike the handlers that launch a reply
 * coroutine, it calls success or error directly on whichever dispatcher runs it. create drops the
 * scope argument because nothing further is launched.
 */
package app.vpn;

import android.util.Log;

import kotlin.coroutines.Continuation;
import app.vpn.support.CoroutineImpl;
import kotlinx.coroutines.CoroutineScope;
import app.vpn.support.CoroutineSupport;
import app.vpn.support.MethodChannelResult;
import app.vpn.support.SuspendFunction2;
import app.vpn2.XrayBridge;

import kotlin.Unit;

public final class GetXrayVersion extends CoroutineImpl implements SuspendFunction2 {
    public final MethodChannelResult result;

    public GetXrayVersion(MethodChannelResult result, Continuation continuation) {
        super(2, continuation);
        this.result = result;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((GetXrayVersion) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new GetXrayVersion(result, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        MethodChannelResult reply = this.result;
        CoroutineSupport.throwOnFailure(result);
        // Catching Throwable rather than Exception means Errors from getVersion also reach the
        // caller, as a SETUP_ERROR reply carrying the throwable's message.
        try {
            String version = XrayBridge.getVersion();
            Log.d("A/VpnMethodHandler", "RenreNo loaded, Xray version: ".concat(version));
            reply.success(version);
        } catch (Throwable e) {
            Log.e("A/VpnMethodHandler", "Setup failed", e);
            reply.error("SETUP_ERROR", e.getMessage(), null);
        }
        return Unit.INSTANCE;
    }
}
