/*
 * Dispatches each method-channel call by name. Permission and start requests run inline, and most
 * others launch a coroutine on the IO dispatcher in this handler's main scope. invokeApi checks
 * its command against XrayService.allowedCommands before calling the core. A start writes the
 * config and its flags into static fields of XrayService, and MainActivity.onActivityResult reads
 * those fields to resume a start that waited for consent.
 */
package app.vpn;

import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

import app.vpn.support.Launcher;
import app.vpn.support.MainDispatcher;
import app.vpn.support.MethodCall;
import app.vpn.support.MethodChannel;
import app.vpn.support.MethodChannelResult;
import app.vpn2.XrayBridge;
import app.vpn2.XrayService;

import com.renvatro.app.MainActivity;
import com.renvatro.app.bg.RenvaTroService;

import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

/** Handles the calls on the VPN method channel: background work, replies on the main thread. */
public final class VpnMethodHandler implements MethodChannel.MethodCallHandler {
    public final MainActivity activity;
    /**
     * MainScope runs on the main dispatcher; each background launch replaces that with IO.
     */
    public final CoroutineScope scope = CoroutineScopeKt.MainScope();

    public VpnMethodHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannelResult result) {
        Log.d("A/VpnMethodHandler", "call: " + call.method);
        switch (call.method) {
            case "requestPermission":
                result.success(new VpnPermissionRequest(activity, null).invoke(scope, null));
                break;
            case "startVpn": {
                String config = call.argument("config");
                // A missing config argument is stored as an empty string, so configJson is not set
                // to null here.
                XrayService.configJson = config == null ? "" : config;
                // active is set before the consent check, so a refusal in onActivityResult has to
                // clear it again.
                XrayService.active = true;
                // VpnService.prepare returns an Intent while the user has not yet consented to
                // this app's VPN, and null once consent exists.
                if (VpnService.prepare(activity) != null) {
                    // Started again from MainActivity.onActivityResult once the user agrees.
                    XrayService.pending = true;
                    new VpnPermissionRequest(activity, null).invoke(scope, null);
                } else {
                    startService();
                }
                // Both branches reply true, which confirms the request was taken, not that the VPN
                // is running.
                result.success(Boolean.TRUE);
                break;
            }
            case "stopVpn":
                background(new StopVpnMethod(result, null));
                break;
            case "checkVpnStatus":
                background(new CheckVpnStatus(result, null));
                break;
            case "getVpnState":
                background(new ReportVpnState(result, null));
                break;
            case "getXrayVersion":
                background(new GetXrayVersion(result, null));
                break;
            case "initXrayLauncher":
                background(new InitXrayLauncher(result, null));
                break;
            case "fetchMobileStartStats":
                background(new FetchMobileStartStats(result, null));
                break;
            case "invokeApi":
                // The method name is checked first; the payload is only converted after it passes.
                invokeApi(call.argument("method"), call.argument("payload"), result);
                break;
            default:
                // Unknown names are answered with notImplemented rather than left without a reply.
                result.notImplemented();
        }
    }

    /**
     * Called directly from startVpn, and from MainActivity.onActivityResult after consent; the
     * service start itself runs off the main thread.
     */
    public void startService() {
        Intent intent = new Intent(activity, RenvaTroService.class);
        background(new StartVpnService(intent, null));
    }

    /** Runs a method class off the main thread; it replies on the main thread itself. */
    private void background(Function2 block) {
        // The IO context given here replaces the scope's main dispatcher for this launch only, so
        // block begins on an IO thread.
        Launcher.launch(scope, Dispatchers.getIO(), block, 2);
    }

    /** Passes one of XrayService.allowedCommands to the core and replies with its JSON answer. */
    private void invokeApi(String method, Map<?, ?> payload, MethodChannelResult result) {
        // Commands that are not listed get a NOT_ALLOWED error and start no background work.
        if (!XrayService.allowedCommands.contains(method)) {
            result.error("NOT_ALLOWED", "core command not allowed: " + method, null);
            return;
        }
        // This is a plain Runnable dispatched on IO, not a coroutine of scope, so cancelling scope
        // does not stop it.
        Dispatchers.getIO().dispatch(EmptyCoroutineContext.INSTANCE, () -> {
            try {
                // A non-null payload map is turned into a JSONObject, and the core's reply is sent
                // back as its string form.
                String reply = XrayBridge.invokeApi(method, payload == null ? null : new JSONObject(payload)).toString();
                // A success reply goes back through a coroutine on the main dispatcher.
                Launcher.launch(scope, MainDispatcher.main, new ReplyString(result, reply, null), 2);
            } catch (Exception e) {
                // An error goes through the activity's UI thread instead, so either way the result
                // is answered on the main thread.
                activity.runOnUiThread(() -> result.error("API_ERROR", e.getMessage(), null));
            }
        });
    }
}
