/*
 * Checks how NetworkMonitor picks a physical network and what it reports about it, using networks
 * registered in Robolectric's ConnectivityManager shadow. net adds a network and gives it
 * capabilities through setCaps, and link then sets its addresses, routes and DNS servers. Each
 * test builds such networks and reads selectPhysicalNetwork, getDnsServers or getNetworkInfo. The
 * last test calls startUndispatched with bare ScopeCoroutines to see how it hands back the block's
 * result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // ScopeCoroutine is internal to kotlinx

package app.vpn2

import android.net.ConnectivityManager
import android.net.IpPrefix
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.Network
import android.net.RouteInfo
import java.io.IOException
import java.net.InetAddress
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.internal.ScopeCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {
    private val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    private val active = cm.activeNetwork!! // Robolectric's cellular network 0, not usable (no INTERNET)

    /** Caps of a usable network (internet, not restricted, not a VPN by default) unless [vpn]. */
    private fun setCaps(n: Network, wifi: Boolean, validated: Boolean, vpn: Boolean = false) =
        shadowOf(cm).setNetworkCapabilities(n, ShadowNetworkCapabilities.newInstance().also { c ->
            shadowOf(c).addTransportType(if (wifi) 1 else 0)
            // Every network gets capabilities 12 and 13, the internet and not-restricted pair of
            // the doc comment; only 15 and 16 depend on the flags.
            listOf(12, 13).forEach { shadowOf(c).addCapability(it) }
            if (vpn) shadowOf(c).removeCapability(15)
            if (validated) shadowOf(c).addCapability(16)
        })

    /**
     * Registers the network with no NetworkInfo, so only its capabilities and link properties
     * describe it.
     */
    private fun net(id: Int, wifi: Boolean, validated: Boolean, vpn: Boolean = false) =
        ShadowNetwork.newInstance(id).also { shadowOf(cm).addNetwork(it, null); setCaps(it, wifi, validated, vpn) }

    /**
     * Replaces the whole LinkProperties on each call, so a later call for the same network drops
     * the earlier addresses, routes and DNS servers; every route is unicast with no gateway or
     * interface.
     */
    private fun link(n: Network, addresses: List<String>, routes: List<String>, dns: List<String> = listOf()) =
        shadowOf(cm).setLinkProperties(n, LinkProperties().apply {
            addresses.forEach { addLinkAddress(LinkAddress(it)) }
            routes.forEach { addRoute(RouteInfo(IpPrefix(it), null, null, RouteInfo.RTN_UNICAST)) }
            dns.forEach { addDnsServer(InetAddress.getByName(it)) }
        })

    @Test fun selectPhysicalNetworkRanksUsableNetworks() {
        net(2, wifi = false, validated = true)
        net(3, wifi = true, validated = false)
        net(4, wifi = true, validated = true, vpn = true)
        val wifi = net(5, wifi = true, validated = true)
        // Network 3 is not validated and 4 lacks the not-VPN capability, so of the wifi networks
        // only 5 qualifies, and it is chosen over the validated cellular 2.
        assertEquals(wifi, NetworkMonitor.selectPhysicalNetwork())
        shadowOf(cm).removeNetwork(wifi)
        assertEquals(2, shadowOf(NetworkMonitor.selectPhysicalNetwork()).netId) // validated beats wifi
        // Until now network 0 lacked the internet capability and was skipped; once usable, even
        // unvalidated cellular, it wins over validated 2.
        setCaps(active, wifi = false, validated = false)
        assertEquals(active, NetworkMonitor.selectPhysicalNetwork()) // the active one before any rank
    }

    @Test fun getDnsServersKeepsIpv4Only() {
        // Only network 0 exists here and it has no internet capability, so no network is usable
        // and the result is an empty list.
        assertEquals(listOf<String>(), NetworkMonitor.getDnsServers()) // no usable network
        // One IPv6 server sits between two IPv4 ones: it is dropped and the IPv4 servers keep
        // their given order.
        link(net(2, wifi = true, validated = true), listOf(), listOf(), listOf("1.1.1.1", "2606:4700::1111", "8.8.8.8"))
        assertEquals(listOf("1.1.1.1", "8.8.8.8"), NetworkMonitor.getDnsServers())
    }

    @Test fun ipv6NeedsAGlobalAddressAndAnIpv6DefaultRoute() {
        // With no usable network both flags are false.
        assertEquals(mapOf("connected" to false, "ipv6" to false), NetworkMonitor.getNetworkInfo())
        val n = net(2, wifi = true, validated = true)
        // Link-local fe80::1 does not count, but 2001:db8::1 together with a ::/0 route makes ipv6
        // true.
        link(n, listOf("fe80::1/64", "2001:db8::1/64"), listOf("::/0"))
        assertEquals(mapOf("connected" to true, "ipv6" to true), NetworkMonitor.getNetworkInfo())
        // A global address with only an IPv4 default route and an on-link /64, and no ::/0, gives
        // ipv6 false.
        link(n, listOf("2001:db8::1/64"), listOf("0.0.0.0/0", "2001:db8::/64"))
        assertEquals(false, NetworkMonitor.getNetworkInfo()["ipv6"])
        // A ::/0 route with only link-local, fd00:: and IPv4 addresses also gives false: fd00::1
        // is not taken as a global address.
        link(n, listOf("fe80::1/64", "fd00::1/64", "10.0.0.2/24"), listOf("::/0"))
        assertEquals(false, NetworkMonitor.getNetworkInfo()["ipv6"])
    }

    /**
     * A coroutine with an empty context whose completion ignores its result; each call below
     * passes one as both arguments.
     */
    private fun coroutine() = ScopeCoroutine<Any?>(EmptyCoroutineContext, Continuation(EmptyCoroutineContext) {})

    @Test fun startUndispatchedRunsTheBlockAtOnce() {
        val co = coroutine()
        // A value returned by the block is returned straight from the call.
        assertEquals("done", NetworkMonitor.startUndispatched(co, co) { _, _ -> "done" })
        val waiting = coroutine()
        // COROUTINE_SUSPENDED from the block comes back as the very same marker object.
        assertSame(COROUTINE_SUSPENDED, NetworkMonitor.startUndispatched(waiting, waiting) { _, _ -> COROUTINE_SUSPENDED })
        val failed = IOException("lost")
        val failing = coroutine()
        // An exception thrown by the block propagates out of startUndispatched as the same
        // instance.
        assertSame(failed, assertThrows(IOException::class.java) {
            NetworkMonitor.startUndispatched(failing, failing) { _, _ -> throw failed }
        })
    }
}
