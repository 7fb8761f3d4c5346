/*
 * Picks the device's physical, non-VPN network and derives facts from it: its transport, its IPv4
 * DNS servers, and whether it has usable IPv6. selectPhysicalNetwork is the core; the DNS,
 * active-network and info helpers call it and then read link properties from ConnectivityManager.
 * It logs a description only when it differs from the last one, kept in a static volatile field
 * shared by all callers. Also holds logging helpers that build a prefixed tag and a helper that
 * runs a coroutine block on the calling thread and completes it at once.
 */
package app.vpn2;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.os.Build;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.vpn.AppContexts;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;

public abstract class NetworkMonitor {
    /**
     * Last logged network description; compared on each selection so repeated identical results
     * are not logged again.
     */
    public static volatile String lastNetworkDescription;

    /**
     * Logs only when the tag is enabled for DEBUG (level 3); the format is applied only then, so
     * disabled logging costs no formatting.
     */
    public static void logDebug(String tag, String format, Object arg) {
        String fullTag = getTag(tag);
        if (Log.isLoggable(fullTag, 3)) {
            Log.d(fullTag, String.format(format, arg));
        }
    }

    /**
     * Logs only when the tag is enabled for ERROR (level 6).
     */
    public static void logError(String tag, String msg, Exception e) {
        String fullTag = getTag(tag);
        if (Log.isLoggable(fullTag, 6)) {
            Log.e(fullTag, msg, e);
        }
    }

    // Below API 26 the tag is cut to 23 characters.
    public static String getTag(String tag) {
        // Example: tag "Scheduler" gives "TRuntime.Scheduler" (18 characters, kept); a
        // 20-character tag gives 29 characters, cut to the first 23.
        if (Build.VERSION.SDK_INT < 26) {
            String prefixedTag = "TRuntime.".concat(tag);
            return prefixedTag.length() > 23 ? prefixedTag.substring(0, 23) : prefixedTag;
        }
        return "TRuntime.".concat(tag);
    }

    /**
     * Returns the active network when it passes the usable filter, otherwise the best-ranked
     * usable network, otherwise null; the chosen network's description is logged when it changes.
     */
    public static Network selectPhysicalNetwork() {
        ConnectivityManager manager = AppContexts.connectivityManager();
        Network active = manager.getActiveNetwork();
        Network[] all = manager.getAllNetworks();
        ArrayList mapped = new ArrayList();
        // Networks whose capabilities come back null are left out entirely, not treated as
        // unusable candidates.
        for (Network candidateNetwork : all) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(candidateNetwork);
            if (capabilities != null) {
                // Usable means it offers internet, is not restricted, and is not a VPN, so a VPN
                // tunnel, including this app's, is never chosen.
                boolean usable = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
                mapped.add(new Candidate(candidateNetwork, usable,
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)));
            }
        }
        ArrayList filtered = new ArrayList();
        Iterator it = mapped.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (((Candidate) item).usable) filtered.add(item);
        }
        Iterator it2 = filtered.iterator();
        Object match;
        // A usable active network wins outright, even if another is validated and the active one
        // is not.
        while (true) {
            if (!it2.hasNext()) {
                match = null;
                break;
            }
            Object next = it2.next();
            if (Intrinsics.areEqual(((Candidate) next).network, active)) {
                match = next;
                break;
            }
        }
        Candidate candidate = (Candidate) match;
        if (candidate == null) {
            // Prefers validated networks, then non-cellular ones.
            Object best;
            Iterator it3 = filtered.iterator();
            if (!it3.hasNext()) {
                best = null;
            } else {
                best = it3.next();
                Candidate firstCandidate = (Candidate) best;
                // Rank is 0 for validated non-cellular, 1 for validated cellular, 2 for
                // unvalidated non-cellular, 3 for unvalidated cellular; the strict comparison
                // keeps the earliest candidate on a tie.
                int rank = (firstCandidate.validated ? 0 : 2) + (firstCandidate.cellular ? 1 : 0);
                while (it3.hasNext()) {
                    Object next2 = it3.next();
                    Candidate otherCandidate = (Candidate) next2;
                    int rank2 = (otherCandidate.validated ? 0 : 2) + (otherCandidate.cellular ? 1 : 0);
                    if (rank > rank2) {
                        best = next2;
                        rank = rank2;
                    }
                }
            }
            candidate = (Candidate) best;
        }
        // Null when no network passed the usable filter.
        Network network = (Network) (candidate != null ? candidate.network : null);
        boolean isActive = network != null && network.equals(active);
        String transport;
        if (network == null || (transport = getTransportName(network)) == null) {
            transport = "none";
        }
        // Marks a fallback choice in the log so it can be told apart from the active network.
        String suffix = isActive ? "" : " (not the active one)";
        String description = "physical network: " + network + " " + transport + suffix;
        // Unchanged description returns without logging; otherwise the field is updated first,
        // then logged.
        if (Intrinsics.areEqual(description, lastNetworkDescription)) {
            return network;
        }
        lastNetworkDescription = description;
        Log.d("A/NetworkMonitor", description);
        return network;
    }

    /**
     * Returns null when capabilities are missing or the lookup throws. Transport 1 (Wi-Fi) is
     * checked before 0 (cellular), so a network reporting both is named "wifi"; anything else is
     * "other".
     */
    public static String getTransportName(Network network) {
        Object result;
        try {
            result = AppContexts.connectivityManager().getNetworkCapabilities(network);
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // A throwable from the lookup becomes a failed result, which is treated as no capabilities.
        NetworkCapabilities networkCapabilities = (NetworkCapabilities) (result instanceof Result.Failure ? null : result);
        if (networkCapabilities == null) {
            return null;
        }
        return networkCapabilities.hasTransport(1) ? "wifi" : networkCapabilities.hasTransport(0) ? "cellular" : "other";
    }

    /**
     * Returns the selected network's IPv4 DNS servers as strings; IPv6 servers are dropped, and a
     * missing network, link properties or list yields an empty list.
     */
    public static List getDnsServers() {
        List emptyList = CollectionsKt.emptyList();
        try {
            // Selection runs inside the try, so any exception from it or the link lookup ends in
            // the warning below and an empty list.
            Network network = selectPhysicalNetwork();
            if (network != null) {
                LinkProperties linkProperties = AppContexts.connectivityManager().getLinkProperties(network);
                if (linkProperties != null) {
                    List<InetAddress> dnsServers = linkProperties.getDnsServers();
                    if (dnsServers != null) {
                        ArrayList filtered = new ArrayList();
                        for (Object obj : dnsServers) {
                            if (obj instanceof Inet4Address) filtered.add(obj);
                        }
                        ArrayList hostAddresses = new ArrayList();
                        int size = filtered.size();
                        for (int i = 0; i < size; i++) {
                            String hostAddress = ((Inet4Address) filtered.get(i)).getHostAddress();
                            // Addresses whose text form is null are skipped rather than added.
                            if (hostAddress != null) hostAddresses.add(hostAddress);
                        }
                        return hostAddresses;
                    }
                }
            }
            return emptyList;
        } catch (Exception e) {
            Log.w("A/NetworkMonitor", "Failed to read DNS servers: " + e.getMessage());
            return emptyList;
        }
    }

    /**
     * Returns whatever selectPhysicalNetwork picks, which may be a fallback rather than the
     * system's active network; any throwable yields null, the same as having no network.
     */
    public static Network findActiveNetwork() {
        Object result;
        try {
            result = selectPhysicalNetwork();
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        if (result instanceof Result.Failure) {
            return null;
        }
        return (Network) result;
    }

    /**
     * Exceptions from selection are not caught here and reach the caller. "connected" is true
     * whenever a network was selected; "ipv6" needs both a global IPv6 address and an IPv6 default
     * route on that network.
     */
    public static Map getNetworkInfo() {
        Network physicalNetwork = selectPhysicalNetwork();
        LinkProperties linkProperties;
        if (physicalNetwork != null) {
            linkProperties = AppContexts.connectivityManager().getLinkProperties(physicalNetwork);
        } else {
            linkProperties = null;
        }
        boolean hasIpv6 = false;
        if (linkProperties != null) {
            List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
            if (!linkAddresses.isEmpty()) {
                Iterator<LinkAddress> it = linkAddresses.iterator();
                while (true) {
                    if (!it.hasNext()) break;
                    InetAddress address = it.next().getAddress();
                    // Global unicast IPv6 address (2000::/3)
                    if ((address instanceof Inet6Address) && (((Inet6Address) address).getAddress()[0] & 224) == 32) {
                        List<RouteInfo> routes = linkProperties.getRoutes();
                        if (!routes.isEmpty()) {
                            Iterator<RouteInfo> it2 = routes.iterator();
                            while (true) {
                                if (!it2.hasNext()) {
                                    break;
                                }
                                RouteInfo next = it2.next();
                                // A default route whose destination is IPv6 (::/0) is what lets
                                // IPv6 traffic leave the link.
                                if (next.isDefaultRoute() && (next.getDestination().getAddress() instanceof Inet6Address)) {
                                    hasIpv6 = true;
                                    break;
                                }
                            }
                        }
                        // Only the first global IPv6 address triggers the route scan; the address
                        // loop ends here whether or not a route was found.
                        break;
                    }
                }
            }
        }
        return MapsKt.mapOf(new Pair[]{new Pair("connected", Boolean.valueOf(physicalNetwork != null)), new Pair("ipv6", Boolean.valueOf(hasIpv6))});
    }

    /**
     * Runs block on the calling thread at once; returns COROUTINE_SUSPENDED when it suspends or
     * when completing waits for children, otherwise the unboxed final state.
     */
    public static final Object startUndispatched(ScopeCoroutine coroutine, ScopeCoroutine receiver, Function2 block) {
        Object result;
        try {
            result = block.invoke(receiver, coroutine);
        } catch (Throwable e) {
            // A throw is wrapped in CompletedExceptionally so it completes the coroutine like any other result.
            result = new CompletedExceptionally(e, false);
        }
        // Starts as the suspension marker and is returned unchanged when the block itself
        // suspended.
        Object outcome = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (result != outcome) {
            // Completes the coroutine with the block's value; the marker that children are still
            // running leaves the result suspended for the caller.
            Object state = coroutine.makeCompletingOnce$kotlinx_coroutines_core(result);
            if (state != JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                if (state instanceof CompletedExceptionally) {
                    // A CompletedExceptionally state is rethrown as is, checked or not.
                    throw sneakyThrow(((CompletedExceptionally) state).cause);
                }
                outcome = JobSupportKt.unboxState(state);
            }
        }
        return outcome;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
