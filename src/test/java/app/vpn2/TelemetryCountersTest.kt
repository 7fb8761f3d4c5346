/*
 * Tests the start and core-exit counters that TaskDispatcher keeps in its SharedPreferences: each
 * test records failures, exits or an unclean death, then reads them back with takeMobileStart. An
 * unclean death is acted out by setting the running marker, editing its stored fields, then
 * rerunning the application's onCreate, which runs the start-of-process check.
 */
package app.vpn2

import android.app.ActivityManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

@RunWith(RobolectricTestRunner::class)
class TelemetryCountersTest {
    private val t = TaskDispatcher.INSTANCE

    // The lazy store keeps the first test's SharedPreferences for the whole JVM: clear it.
    @Before fun clear() { t.preferences().edit().clear().commit() }

    /**
     * Taking the counters also clears them: the last test's second snapshot sees 0 core exits.
     */
    private fun snapshot() = t.takeMobileStart()

    /** Dies with the VPN up: markers written, one of them altered, then the next start's check. */
    private fun killedAndRestarted(alter: (android.content.SharedPreferences.Editor) -> Unit) {
        t.setRunning(true)
        t.preferences().edit().also(alter).commit()
        RuntimeEnvironment.getApplication().onCreate() // ZibApplication checks at process start
    }

    @Test fun startFailureCategoriesAndCoreExitsNeedTheRunningMarker() {
        t.recordVpnStartFailure("coreStart")
        // An unknown reason still counts as a failure, under other, so vpnFailed ends at 2.
        t.recordVpnStartFailure("no such reason")
        t.recordCoreExit("crash") // not running: not counted
        t.setRunning(true)
        t.recordCoreExit("xrayStopped")
        t.recordCoreExit("xrayStopped") // marker already cleared
        // The counted exit already cleared the marker, so this check adds nothing and coreExits
        // stays 1.
        t.checkUncleanStop()
        val s = snapshot()
        assertEquals(2, s["vpnFailed"])
        val reasons = s["reasons"] as Map<*, *>
        assertEquals(listOf(1, 1), listOf(reasons["coreStart"], reasons["other"]))
        assertEquals(1, s["coreExits"])
        assertEquals(mapOf("xrayStopped" to 1), s["coreExitReasons"])
    }

    @Test fun uncleanStopCountsOnlyInTheSameBootAndInstall() {
        // Nothing altered, so boot and install match and the restart leaves one pending exit that
        // the snapshot reports as unknown.
        killedAndRestarted { }
        assertEquals(mapOf("unknown" to 1), snapshot()["coreExitReasons"]) // a pending entry
        // A stored boot count that does not match makes the check count nothing.
        killedAndRestarted { it.putInt("runningBootCount", 99) }
        assertEquals(0, snapshot()["coreExits"])
        // A mismatched install time also counts nothing, and the snapshot then has no
        // coreExitReasons key at all.
        killedAndRestarted { it.putLong("runningInstallTime", 99L) }
        val s = snapshot()
        assertEquals(0, s["coreExits"])
        assertEquals(false, s.containsKey("coreExitReasons"))
    }

    @Test fun exitReasonsNeedOneRecordOfThePidInsideTheRun() {
        // Four deaths, pids 101 to 104, each in a run that began at 1000; the exit records are
        // added only after all four restarts, so reasons are matched when the snapshot is taken.
        for (pid in 101..104) killedAndRestarted { it.putInt("runningPid", pid).putLong("runningSince", 1000L) }
        val am = RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        fun exit(pid: Int, at: Long, reason: Int) = shadowOf(am).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setPid(pid).setTimestamp(at).setReason(reason).build())
        exit(101, 2000, 3) // one match
        exit(102, 2000, 4); exit(102, 3000, 4) // several
        exit(103, 500, 4) // before the run: none
        exit(104, 2000, 12)
        // Pid 101 has one record after 1000 and gives lowMemory; 102 has two and 103's only record
        // predates its run, both unknown; 104 with reason 12 gives system.
        val s = snapshot()
        assertEquals(4, s["coreExits"])
        assertEquals(mapOf("lowMemory" to 1, "unknown" to 2, "system" to 1), s["coreExitReasons"])
        assertEquals(0, snapshot()["coreExits"])
    }
}
