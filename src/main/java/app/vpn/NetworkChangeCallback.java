/*
 * Network callback that feeds NetworkChangeHandler.scheduleRefresh, which collapses its calls into
 * one delayed refresh.
 */
package app.vpn;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Tracks which networks are validated and asks the owner for a refresh when
 * a network appears, is lost, or changes its validated state.
 */
public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkChangeHandler owner;
    /**
     * Maps each Network to the validated flag last reported for it. onCapabilitiesChanged adds
     * entries and onLost removes them.
     */
    public final LinkedHashMap hasInternetByNetwork = new LinkedHashMap();

    public NetworkChangeCallback(NetworkChangeHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // A newly available network always schedules a refresh, whether or not it is in the map.
        NetworkChangeHandler.scheduleRefresh(owner);
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(caps, "caps");
        // 16 = NET_CAPABILITY_VALIDATED
        boolean withInternet = caps.hasCapability(16);
        // put returns the previous flag, or null for a network not seen before. A refresh is
        // scheduled only when that differs from the new flag. For example, null to false or true
        // to false refreshes, while true to true does not.
        if (!Intrinsics.areEqual(hasInternetByNetwork.put(network, withInternet), withInternet)) {
            NetworkChangeHandler.scheduleRefresh(owner);
        }
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        hasInternetByNetwork.remove(network);
        NetworkChangeHandler.scheduleRefresh(owner);
    }
}
