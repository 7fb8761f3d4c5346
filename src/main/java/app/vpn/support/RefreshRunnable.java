package app.vpn.support;

import android.net.Network;

import app.vpn.NetworkChangeHandler;
import app.vpn2.NetworkMonitor;

import java.util.Objects;

/** Runnable picked by kind; kind 8 is NetworkChangeHandler's coalesced refresh. */
public final class RefreshRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public RefreshRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind != 8) return;
        NetworkChangeHandler owner = (NetworkChangeHandler) target;
        EventChannel.EventSink sink = owner.eventSink;
        if (sink == null) return;
        // Only a change of the physical network is reported.
        Network network = NetworkMonitor.findActiveNetwork();
        if (Objects.equals(network, owner.lastNetwork)) return;
        owner.lastNetwork = network;
        sink.success(NetworkMonitor.getNetworkInfo());
    }
}
