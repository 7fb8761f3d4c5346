/*
 * Robolectric tests of how LineSelector picks a line. Proxy lines (p~) and CDN lines (c~) are core
 * outbounds aimed at local ports. Each test sets the override through the core API, opens or
 * closes those ports and advances the shadow clock. It then checks the FallbackReason that
 * chooseLine returns, the resulting override, and the delays the selector asked to wait.
 */
package app.vpn2

import android.net.ConnectivityManager
import android.os.SystemClock
import com.renvatro.app.AppHarness
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import app.vpn2.FallbackReason.*

/** Lines are outbounds of the core stand-in; one is good while a local server listens on its port. */
@RunWith(RobolectricTestRunner::class)
class LineSelectorTest {
    private val tags = listOf("p~a", "p~b", "p~c", "c~x", "c~y")
    // Each tag gets a free port, found by opening and closing a socket; nothing listens there
    // until up is called.
    private val ports = tags.associateWith { ServerSocket(0).use(ServerSocket::getLocalPort) }
    private val servers = HashMap<String, ServerSocket>()
    private val waits = mutableListOf<Long>()
    private var duringWait = {}
    // The wait callback records each requested delay and runs duringWait, so a test can act
    // mid-probe. It never sleeps.
    private val sel = LineSelector { waits += it; duringWait() }

    private fun up(vararg t: String) = t.forEach {
        // reuseAddress lets a port be bound again right after down has closed it.
        servers[it] = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress("127.0.0.1", ports[it]!!)) }
    }
    private fun down(vararg t: String) = t.forEach { servers.remove(it)?.close() }
    // Every API call targets the balancer tag auto.
    private fun api(method: String, payload: JSONObject = JSONObject()) = XrayBridge.invokeChecked(method, payload.put("tag", "auto"))
    private fun override(line: String) = api("zibOverrideBalancer", JSONObject().put("target", line))
    private fun override() = api("zibBalancerInfo").getJSONObject("data").getString("override")
    private fun config(vararg selector: String) {
        XrayService.lastConfigJson = JSONObject().put("observatory", JSONObject().put("subjectSelector", JSONArray(selector)))
            .put("outbounds", JSONArray(tags.map { JSONObject().put("tag", it).put("settings", JSONObject().put("vnext",
                JSONArray().put(JSONObject().put("address", "127.0.0.1").put("port", ports[it])))) })).toString()
    }
    private fun advance(ms: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
    private fun choose() = runBlocking { sel.chooseLine() }
    private fun proxyLine(skip: String?) = runBlocking { sel.chooseProxyLine(skip) }

    @Before fun start() {
        AppHarness.reset()
        config()
        // The core is started with the config just written, so the outbounds exist before each
        // test runs.
        api("runXray", JSONObject().put("xrayJson", XrayService.lastConfigJson))
        // A validated wifi network that is not a VPN: getOverrideLine needs a physical network.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also { c ->
            shadowOf(c).addTransportType(1); listOf(12, 16).forEach { shadowOf(c).addCapability(it) }
        })
    }

    // Closing every port and resetting the harness keeps the tests independent of each other.
    @After fun stop() { down(*tags.toTypedArray()); AppHarness.reset() }

    @Test fun aCdnLineReturnsToAProxyLineAfter90s() {
        override("c~x"); up("c~x", "p~b")
        assertEquals(NOTHING, choose())
        // The return from a CDN line waits exactly 90 000 ms: at 89 999 ms nothing changes, and 1
        // ms later the result is BACK_TO_DIRECT.
        advance(89_999); assertEquals(NOTHING, choose())
        advance(1); assertEquals(BACK_TO_DIRECT, choose())
        // The working proxy line p~b becomes the override.
        assertEquals("p~b", override())
        assertEquals(listOf(3000L), waits) // working lines are probed again after 3 s
        XrayService.pending = true
        // Once a start is pending, getOverrideLine gives null even though an override is set.
        assertNull(sel.getOverrideLine())
    }

    @Test fun failedReturnsWait180sThen600s() {
        override("c~x"); up("c~x")
        choose()
        // Each step reads the remaining cooldown, advances by exactly that much and chooses again.
        // With no proxy line up, each return fails and the next cooldown is set.
        val seen = (1..4).map { (sel.cooldown!!.timestamp - SystemClock.elapsedRealtime()).also { advance(it); choose() } }
        // The cooldowns run 90 s, then 180 s, then stay at 600 s.
        assertEquals(listOf(90_000L, 180_000L, 600_000L, 600_000L), seen)
    }

    @Test fun aCdnLineFailingTwoProbesGivesWayToAnotherCdnLine() {
        override("c~x")
        choose()
        advance(60_000); assertEquals(NOTHING, choose()) // no other line works: probing pauses 5 min
        up("c~y")
        // The pause lasts 300 000 ms: at 299 999 ms the newly opened c~y is not yet tried, and 1
        // ms later it takes over.
        advance(299_999); assertEquals(NOTHING, choose())
        advance(1); assertEquals(OTHER_CDN_LINE, choose())
        assertEquals("c~y", override())
    }

    @Test fun aProxyLineFailingTwoProbesGivesWayToThePreferredProxyLine() {
        // p~c is the preferred line. The override p~a has no server, while p~b and p~c do.
        config("p~c"); override("p~a"); up("p~b", "p~c")
        choose()
        // After 60 s of failed probes, the preferred p~c is chosen over p~b, which also works.
        advance(60_000); assertEquals(OTHER_DIRECT_LINE, choose())
        assertEquals("p~c", override())
    }

    @Test fun chooseProxyLinePrefersTheSubjectSelector() {
        // With no line up, no proxy line is found.
        assertNull(proxyLine(null))
        config("p~c"); up("p~b", "p~c")
        assertEquals("", proxyLine(null)) // every preferred line passed
        // Naming p~a as skip gives the preferred p~c instead of the empty answer.
        assertEquals("p~c", proxyLine("p~a"))
        config("p~"); up("p~a")
        assertEquals("", proxyLine(null)) // "p~" prefers every proxy line
        config("p~c"); down("p~c")
        // With the only preferred line down, a working line, here p~a, is named instead.
        assertEquals("p~a", proxyLine(null))
    }

    @Test fun anOverrideChangedWhileProbingIsKept() {
        override("p~a"); up("p~b")
        // duringWait switches the override to c~y while the selector is waiting between probes.
        duringWait = { override("c~y") }
        choose()
        // The selector keeps the override that was changed mid-probe instead of replacing it with
        // its own choice.
        advance(60_000); assertEquals(NOTHING, choose())
        assertEquals("c~y", override())
        override("c~x")
        assertFalse(runBlocking { sel.switchLine("c~x") })
        assertEquals("c~y", override())
    }
}
