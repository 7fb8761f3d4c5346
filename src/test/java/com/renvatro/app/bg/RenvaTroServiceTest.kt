/*
 * Runs RenvaTroService and XrayService under Robolectric through AppHarness and checks what each
 * start, stop, reload, revoke or failure leaves behind: the core's config, open tun descriptors,
 * the service state, notifications, toasts and TaskDispatcher's counters. The running config is
 * read by reflection from RenreNo, and tun descriptors are found from the links under
 * /proc/self/fd, compared with those open when the test object was built. The later tests build
 * the service by hand or call XrayService directly to catch a start, stop or watchdog check at a
 * chosen moment.
 */
package com.renvatro.app.bg

import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import app.vpn2.LineSelector
import app.vpn2.TaskDispatcher
import app.vpn2.XrayBridge
import app.vpn2.XrayService
import app.vpn2.XrayWatchdog
import com.renvatro.app.AppHarness
import com.renvatro.app.MainActivity
import com.renvatro.app.R
import com.renvatro.app.state.VpnStatus
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import renreNo.RenreNo

private fun config(tag: String) =
    """{"outbounds":[{"tag":"$tag","settings":{"vnext":[{"address":"127.0.0.1","port":9}]}}]}"""

/** Jobs 2, 3, 12–16, 19, 20 through RenvaTroService as Android runs it, then XrayService's rules. */
@RunWith(RobolectricTestRunner::class)
class RenvaTroServiceTest {
    private lateinit var app: AppHarness
    /**
     * Throws while no service or no XrayService exists.
     */
    private val xray get() = app.service.get().xrayService!!
    /**
     * Read when JUnit builds the test object, before setUp starts anything, so it holds only
     * descriptors already open then.
     */
    private val tunsBefore = tuns()

    @Before fun setUp() {
        AppHarness.reset()
        TaskDispatcher.INSTANCE.preferences().edit().clear().commit()
        app = AppHarness()
        // Every test listens to events, so alerts, errors and stopped events land in the log.
        app.listen(AppHarness.EVENTS)
    }

    @After fun tearDown() {
        // Destroys any service the test left running, before finish runs the looper until no start
        // holds the mutex.
        app.service?.destroy()
        app.finish()
    }

    private fun until(done: () -> Boolean) {
        // At most 1000 polls 10 ms apart, about 10 s, then the test fails with the log.
        repeat(1000) { if (done()) return; app.waitFor(10) }
        fail("timed out; log: ${app.log}")
    }

    private fun startVpn(config: String = config("p~1")) = app.call("startVpn", mapOf("config" to config))

    /** Through the method channel to the end of the start: Started, toast shown, watchdog running. */
    private fun started() {
        startVpn()
        // A running watchdog job, read by reflection, marks that the start has finished.
        until { app.service != null && watchdog(xray)?.isActive == true }
    }

    /**
     * Reading clears the counters, so each test reads them once, after the actions it counts.
     */
    private fun stats() = TaskDispatcher.INSTANCE.takeMobileStart()
    private fun stopped() = app.log.count { "type=stopped" in it }

    @Test fun startRunsTheConfigWithTheTunFdInTheForeground() {
        started()
        val service = app.service.get()
        val core = core()!!
        assertEquals("p~1", core.getJSONArray("outbounds").getJSONObject(0).getString("tag"))
        // Exactly one new tun descriptor is open: the one whose number the core got in env
        // xray.tun.fd.
        assertEquals(tunsBefore + tunOf(core), tuns())
        assertEquals(VpnStatus.Started, xray.stateHolder.value)
        val notification = shadowOf(service).lastForegroundNotification
        val channel = service.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("renvatro_channel")
        assertEquals(service.getString(R.string.notification_channel_name), channel.name)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertEquals(service.getString(R.string.service_started), ShadowToast.getTextOfLatestToast())
        assertEquals(1, stats()["vpnOk"])
    }

    @Test fun aStartThatFailsReportsItsErrorCountsItsReasonAndStops() {
        val failed = app.activity.get().getString(R.string.service_start_fail)
        for ((config, error) in listOf("" to "code=EmptyConfiguration", "{}" to "message=config has no outbounds",
                config("p~1") to "message=VPN interface could not be established")) {
            // Only the third case, whose expected error mentions the interface, makes establishing
            // the tun fail.
            tun.TunBuilderShadow.unavailable = "interface" in error
            startVpn(config)
            app.await(error)
            // Each failing start shows the failure toast and ends its service before the next
            // start is tried.
            until { ShadowToast.showedToast(failed) }
            until { app.service == null }
        }
        val stats = stats()
        assertEquals(3, stats["vpnFailed"])
        assertEquals(mapOf("permission" to 0, "otherVpn" to 0, "tunEstablish" to 1, "coreStart" to 1, "timeout" to 0, "other" to 1), stats["reasons"])
        // No failed start leaves a tun descriptor open.
        assertEquals(tunsBefore, tuns())
    }

    @Test fun stopVpnStopsTheCoreClosesTheTunAndRemovesTheNotification() {
        started()
        val service = app.service.get()
        val xray = xray
        app.call("stopVpn", null)
        app.await("type=stopped")
        until { app.service == null }
        assertFalse(XrayBridge.isRunning())
        assertEquals(tunsBefore, tuns())
        assertEquals(VpnStatus.Stopped, xray.stateHolder.value)
        assertTrue(shadowOf(service).notificationShouldRemoved)
        // Exactly one stopped event, and a requested stop counts no core exit.
        assertEquals(1, stopped())
        assertEquals(0, stats()["coreExits"])
    }

    @Test fun reloadRunsTheNewConfigOnTheSameTunAndAConfigTheCoreRefusesStopsTheVpn() {
        started()
        val tun = tunOf(core()!!)
        // Reload takes the new config from XrayService.configJson when the broadcast arrives.
        XrayService.configJson = config("p~2")
        app.broadcast("com.renvatro.app.SERVICE_RELOAD")
        until { core()?.toString()?.contains("p~2") == true }
        // The new config runs on the same tun descriptor, so the tun is not rebuilt.
        assertEquals(tun, tunOf(core()!!))
        assertEquals(VpnStatus.Started, xray.stateHolder.value)
        // A config without outbounds is refused by the core on reload; the VPN then stops and the
        // tun is closed.
        XrayService.configJson = "{}"
        app.broadcast("com.renvatro.app.SERVICE_RELOAD")
        app.await("message=config has no outbounds")
        until { app.service == null }
        assertEquals(tunsBefore, tuns())
    }

    /** Establishing the tun happens during the start: the config changes right then. */
    @Implements(VpnService.Builder::class)
    class ConfigChangesWhileStarting : tun.TunBuilderShadow() {
        /**
         * configJson changes before the tun is returned, so the start already under way has a
         * newer config to apply once Started.
         */
        @Implementation override fun establish(): ParcelFileDescriptor? {
            XrayService.configJson = config("p~2")
            return super.establish()
        }
    }

    @Test @Config(shadows = [ConfigChangesWhileStarting::class])
    fun aConfigChangedWhileStartingIsAppliedOnceStarted() {
        startVpn()
        until { core()?.toString()?.contains("p~2") == true }
        assertEquals(VpnStatus.Started, xray.stateHolder.value)
    }

    @Test fun closeBroadcastStopsTheVpn() {
        started()
        app.broadcast("com.renvatro.app.SERVICE_CLOSE")
        app.await("type=stopped")
        until { app.service == null }
        assertFalse(XrayBridge.isRunning())
    }

    @Test fun revokeCountsAndStops() {
        started()
        // onRevoke is called by hand as Android calls it when VPN rights are taken; it counts once
        // as revoked and stops the VPN.
        app.service.get().onRevoke()
        app.await("type=stopped")
        until { app.service == null }
        assertEquals(1, stats()["revoked"])
    }

    @Test fun destroyWhileRunningCountsTheCoreExitAndTearsDown() {
        started()
        // Destroyed outside the harness, so the field is cleared by hand to keep driveAndroid from
        // using the dead service.
        app.service.destroy()
        app.service = null
        app.await("type=stopped")
        assertFalse(XrayBridge.isRunning())
        assertEquals(tunsBefore, tuns())
        // Destroying a running service counts as a core exit with reason serviceDestroyed.
        assertEquals(mapOf("serviceDestroyed" to 1), stats()["coreExitReasons"])
    }

    /**
     * Shadow that records every descriptor passed to protect and always returns false.
     */
    @Implements(VpnService::class)
    class RecordsProtect : ShadowVpnService() {
        @Implementation fun protect(fd: Int): Boolean = fds.add(fd).let { false }
        companion object { val fds = java.util.concurrent.CopyOnWriteArrayList<Int>() }
    }

    @Test @Config(shadows = [RecordsProtect::class])
    fun theCoreProtectsEachSocketItOpensThroughTheService() {
        RecordsProtect.fds.clear()
        started()
        // zibProbe on outbound p~1 with a 100 ms timeout makes the core open one socket, whose
        // descriptor must reach protect.
        app.call("invokeApi", mapOf("method" to "zibProbe", "payload" to mapOf("tag" to "p~1", "timeoutMs" to 100)))
        app.await("reply invokeApi")
        assertEquals(1, RecordsProtect.fds.size)
    }

    @Test fun watchdogChecksTheLineEvery30sAndStopsTheServiceWhenTheCoreIsGone() {
        started()
        val xray = xray
        val tun = tunOf(core()!!)
        // The line check forgets a line the balancer no longer overrides: that shows it ran.
        val lines = LineSelector { delay(it) }.apply { currentLine = "p~1" }
        // Main is set to a dispatcher on runTest's scheduler, so the watchdog's delays move only
        // with advanceTimeBy.
        runTest {
            Dispatchers.setMain(StandardTestDispatcher(testScheduler))
            try {
                val dog = launch { XrayWatchdog(this, xray, lines) }
                // At 29,999 ms the first check has not run; 2 ms later, at 30,001 ms, it has,
                // clearing currentLine.
                advanceTimeBy(29_999)
                assertEquals("p~1", lines.currentLine)
                advanceTimeBy(2)
                assertNull(lines.currentLine)
                // The core stops behind the service's back; only the next check, at 60,000 ms, can
                // notice.
                XrayBridge.invokeChecked("stopXray", null)
                // 29,998 ms more reaches 59,999 ms, just before the second check, so the tun is
                // still open; 2 ms later the check finds the core gone and the watchdog ends.
                advanceTimeBy(29_998)
                assertTrue(tun in tuns())
                advanceTimeBy(2)
                assertTrue(dog.isCompleted)
            } finally {
                // Restored even on failure, so later tests get the real main dispatcher.
                Dispatchers.resetMain()
            }
        }
        // After the watchdog ends, the tun is closed, the exit counts as xrayStopped and Flutter
        // gets a StartService error.
        assertFalse(tun in tuns())
        assertEquals(mapOf("xrayStopped" to 1), stats()["coreExitReasons"])
        app.await("code=StartService, message=VPN core stopped unexpectedly")
        until { app.service == null }
    }

    // The rules.

    /** A service started by Android without the harness driving it, so the test picks when the main looper runs. */
    private fun startHeld(): XrayService {
        ShadowVpnService.setPrepareResult(null)
        XrayService.configJson = config("p~1")
        // Built and started outside driveAndroid; the start's queued main-looper work waits until
        // the test runs the looper.
        app.service = Robolectric.buildService(RenvaTroService::class.java).create().startCommand(0, 1)
        // Binding by hand lets the activity relay the service's events to the log.
        app.activity.get().serviceConnection.onServiceConnected(null, app.service.get().onBind(Intent()))
        return xray
    }

    @Test fun aStopDuringStartingOnlyRaisesTheFlagAndTheStartTearsDown() {
        val xray = startHeld()
        // Requested while Starting, the stop only sets stopRequested; the state stays Starting
        // until the start sees the flag and tears down.
        xray.requestStop()
        assertEquals(VpnStatus.Starting, xray.stateHolder.value)
        assertTrue(xray.stopRequested)
        app.await("type=stopped")
        until { app.service == null }
        assertFalse(XrayBridge.isRunning())
        assertEquals(tunsBefore, tuns())
    }

    @Test fun aStartWhileStoppingRunsAfterTheStop() {
        started()
        val xray = xray
        xray.requestStop()
        // A new start command arrives while the stop is pending; it runs after the stop, ending
        // Started with the core up and no stopped event.
        app.service.startCommand(0, 2)
        until { xray.stateHolder.value == VpnStatus.Started && watchdog(xray)?.isActive == true }
        assertTrue(XrayBridge.isRunning())
        assertEquals(0, stopped())
    }

    @Test fun anOlderInstanceDoesNotStopTheSharedCore() {
        started()
        val older = xray
        val tun = tunOf(core()!!)
        // A second XrayService on the same service; the older one's stopXrayCore then closes its
        // own tun but leaves the shared core running.
        XrayService(app.service.get())
        older.stopXrayCore()
        assertTrue(XrayBridge.isRunning())
        assertFalse(tun in tuns())
    }

    @Test fun prepareConfigKeepsOtherEnvEntriesAndEmptiesAnErrorLogOver2MiB() {
        // Two error logs, 2 MiB + 1 bytes and exactly 2 MiB, show the limit: only the larger one
        // is emptied.
        val big = File.createTempFile("error", ".log").apply { writeBytes(ByteArray(2 * 1024 * 1024 + 1)); deleteOnExit() }
        val full = File.createTempFile("error", ".log").apply { writeBytes(ByteArray(2 * 1024 * 1024)); deleteOnExit() }
        for (log in listOf(big, full)) {
            // Tun fd 37 is added to env as the string "37" beside the existing a entry, and the
            // error log path is kept.
            val out = JSONObject(XrayService.prepareConfig("""{"env":{"a":"1"},"log":{"error":"$log"}}""", 37))
            assertEquals("""{"a":"1","xray.tun.fd":"37"}""", out.getJSONObject("env").toString())
            assertEquals(log.path, out.getJSONObject("log").getString("error"))
        }
        assertEquals(0L, big.length())
        assertEquals(2L * 1024 * 1024, full.length())
    }

    @Test fun forceStopCountsTheCoreExitOnlyWhenStartedAndNotExiting() {
        started()
        // forceStop(true) on a Started service counts no core exit.
        xray.forceStop(true)
        assertEquals(0, stats()["coreExits"])
        // Again, caught between runXray (the running marker is set) and Started.
        app.service.startCommand(0, 2)
        // Runs main-looper tasks one at a time, up to 1000 with 5 ms sleeps, until the running
        // marker is set, so the start is caught between runXray and Started.
        val running = { TaskDispatcher.INSTANCE.preferences().getBoolean("running", false) }
        for (i in 1..1000) if (!running()) shadowOf(Looper.getMainLooper()).runOneTask().also { Thread.sleep(5) }
        assertTrue(running())
        assertEquals(VpnStatus.Starting, xray.stateHolder.value)
        // forceStop(false) while still Starting counts no core exit either.
        xray.forceStop(false)
        assertEquals(0, stats()["coreExits"])
    }
}

/**
 * Reads XrayService's private xrayJob field by reflection; null when no job is stored.
 */
private fun watchdog(xray: XrayService) =
    XrayService::class.java.getDeclaredField("xrayJob").apply { isAccessible = true }.get(xray) as Job?

/** The config the core stand-in runs, or null when it is stopped. */
private fun core() = RenreNo::class.java.getDeclaredField("config").apply { isAccessible = true }.get(null) as JSONObject?

private fun link(fd: File) = runCatching { Files.readSymbolicLink(fd.toPath()).toString() }.getOrDefault("")

/** The tun stand-in's descriptors open in this process. */
private fun tuns() = File("/proc/self/fd").listFiles()!!.map(::link).filter { Regex(".*/tun\\d+\\.tmp").matches(it) }.toSet()

/**
 * Resolves the descriptor number the core got in env xray.tun.fd through /proc/self/fd to its link
 * target, so it can be compared with tuns().
 */
private fun tunOf(core: JSONObject) = link(File("/proc/self/fd/" + core.getJSONObject("env").getString("xray.tun.fd")))
