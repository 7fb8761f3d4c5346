/*
 * Flutter plugin for the VPN events channel. It keeps the current sink while Flutter listens and
 * publishes itself through a static field while attached.
 */
package app.vpn;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.vpn.support.BinaryMessenger;
import app.vpn.support.EventChannel;
import app.vpn.support.FlutterPlugin;
import app.vpn.support.StreamHandler;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the Flutter event sink of the VPN events channel.
 */
public final class VpnEventHandler implements FlutterPlugin, StreamHandler {
    /**
     * Set when the plugin attaches and cleared when it detaches, giving static access to the
     * attached handler.
     */
    public static VpnEventHandler instance;
    public EventChannel eventChannel;
    /**
     * Null before onListen and after onCancel, so any sender must check it before sending.
     */
    public EventChannel.EventSink eventSink;

    /**
     * Bound to the main looper, so anything posted through it runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onAttachedToEngine(FlutterPlugin.Binding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        EventChannel channel = new EventChannel((BinaryMessenger) binding.binaryMessenger, "com.renvatro.app/events", 0);
        channel.setStreamHandler(this);
        eventChannel = channel;
        instance = this;
    }

    @Override
    public final void onListen(EventChannel.EventSink sink) {
        eventSink = sink;
        Log.d("A/VpnEventHandler", "Event channel listening");
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.Binding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        EventChannel channel = eventChannel;
        if (channel != null) {
            channel.setStreamHandler(null);
        }
        eventChannel = null;
        // Cleared on detach, so the static field never points at a detached handler. eventSink is
        // left as it is.
        instance = null;
    }

    @Override
    public final void onCancel() {
        eventSink = null;
        Log.d("A/VpnEventHandler", "Event channel cancelled");
    }
}
