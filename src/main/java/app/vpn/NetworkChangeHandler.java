/*
 * Bridges platform network callbacks to a Flutter event channel. onListen records the active
 * network and registers a NetworkChangeCallback. onCancel and onDetachedFromEngine go through
 * unregisterCallback, which tears that state down. networkCallback doubles as the "listening"
 * flag: scheduleRefresh does nothing while it is null. The callback and refreshRunnable both run
 * on the main-looper handler.
 */
package app.vpn;

import android.net.Network;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.vpn.support.BinaryMessenger;
import app.vpn.support.CoroutineSupport;
import app.vpn.support.EventChannel;
import app.vpn.support.FlutterPlugin;
import app.vpn.support.RefreshRunnable;
import app.vpn.support.ResultUtils;
import app.vpn.support.StreamHandler;
import app.vpn2.NetworkMonitor;

import com.renvatro.app.ZibApplication;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Watches networks while Flutter listens on the network event channel and
 * coalesces bursts of network callbacks into one delayed refresh.
 */
public final class NetworkChangeHandler implements FlutterPlugin, StreamHandler {
    private static final String TAG = "A/NetworkChange";

    public EventChannel eventChannel;
    public EventChannel.EventSink eventSink;
    public Network lastNetwork;
    /**
     * Non-null only while a registration is live. A failed registration or an unregister sets it
     * back to null.
     */
    public NetworkChangeCallback networkCallback;

    /**
     * The callback is registered with this handler too, so callbacks and the refresh run on the
     * main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RefreshRunnable refreshRunnable = new RefreshRunnable(8, this);

    /**
     * Debounces the refresh. Each call cancels the pending run and posts a new one 1500 ms out, so
     * a burst ends in a single run. For example, calls at 0, 1000 and 2000 ms give one run at 3500
     * ms.
     */
    public static final void scheduleRefresh(NetworkChangeHandler networkHandler) {
        RefreshRunnable refresh = networkHandler.refreshRunnable;
        Handler handler = networkHandler.handler;
        // Callbacks arriving after unregistering or after a failed registration are dropped here.
        if (networkHandler.networkCallback == null) return;
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, 1500L);
    }

    @Override
    public final void onAttachedToEngine(FlutterPlugin.Binding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        EventChannel channel = new EventChannel((BinaryMessenger) binding.binaryMessenger, "com.renvatro.app/network", 0);
        channel.setStreamHandler(this);
        eventChannel = channel;
    }

    @Override
    public final void onListen(EventChannel.EventSink sink) {
        // Clears any earlier registration first, so a repeated listen never leaves two callbacks
        // registered.
        unregisterCallback();
        eventSink = sink;
        // The network active at listen time, recorded as the starting point.
        lastNetwork = NetworkMonitor.findActiveNetwork();
        NetworkChangeCallback callback = new NetworkChangeCallback(this);
        // 12 = NET_CAPABILITY_INTERNET, 15 = NET_CAPABILITY_NOT_VPN
        NetworkRequest request = new NetworkRequest.Builder().addCapability(12).addCapability(15).build();
        // Assigned before registering, so callbacks delivered once registration succeeds are not
        // dropped by scheduleRefresh.
        networkCallback = callback;
        Object result;
        try {
            ZibApplication app = ZibApplication.instance;
            AppContexts.connectivityManager().registerNetworkCallback(request, callback, handler);
            result = Unit.INSTANCE;
        } catch (Throwable error) {
            result = CoroutineSupport.createFailure(error);
        }
        // On failure the handler stays unregistered, but eventSink keeps the new sink.
        Throwable cause = ResultUtils.exceptionOrNull(result);
        if (cause != null) {
            networkCallback = null;
            Log.w(TAG, "cannot follow the network: " + cause.getMessage());
        }
    }

    public final void unregisterCallback() {
        // A refresh still pending from the old registration would otherwise run after the sink is
        // cleared.
        handler.removeCallbacks(refreshRunnable);
        eventSink = null;
        lastNetwork = null;
        NetworkChangeCallback callback = networkCallback;
        if (callback == null) return;
        // Cleared before unregistering, so even if unregister throws, the handler counts as not
        // listening. The wrapped failure is discarded.
        networkCallback = null;
        try {
            ZibApplication app = ZibApplication.instance;
            AppContexts.connectivityManager().unregisterNetworkCallback(callback);
        } catch (Throwable th) {
            CoroutineSupport.createFailure(th);
        }
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.Binding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        unregisterCallback();
        EventChannel channel = eventChannel;
        if (channel != null) {
            channel.setStreamHandler(null);
        }
        eventChannel = null;
    }

    @Override
    public final void onCancel() {
        unregisterCallback();
    }
}
