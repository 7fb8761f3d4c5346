/*
 * Keeps VPN telemetry counters in SharedPreferences, which are fetched lazily from a
 * PreferencesProvider, and turns them into a one-shot summary that is then wiped. While the VPN
 * runs, setRunning(true) writes a running marker. setRunning(false) and recordCoreExit clear that
 * marker, and checkUncleanStop turns a leftover marker into a counted exit with a pid:since:now
 * entry. takeMobileStart reads the system exit history outside the lock, and only when entries are
 * pending. buildExitSummary then matches those entries under the lock, assembles the counters and
 * removes them. Every state-changing method except increment holds the instance lock.
 */
package app.vpn2

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import app.vpn.AppContexts
import prefs.PreferencesProvider

abstract class TelemetryCounters(source: PreferencesProvider) {
    /**
     * The preferences are resolved on first use rather than at construction, and every access goes
     * through preferences().
     */
    private val store = lazy(source)

    fun preferences(): SharedPreferences = store.value

    /**
     * The new value is read from the stored preferences, not from the editor's pending changes. So
     * two increments of one key in the same editor write the same value: a stored 4 becomes 5, not
     * 6.
     */
    fun increment(editor: SharedPreferences.Editor, key: String): SharedPreferences.Editor =
        editor.incrementCounter(key)

    private fun SharedPreferences.Editor.incrementCounter(key: String): SharedPreferences.Editor =
        putInt(key, preferences().getInt(key, 0) + 1)

    // Unclean-stop bookkeeping: the marker persisted while the VPN runs records the boot and the
    // install (boot counter plus last-update time) this process started in. A killed process writes
    // nothing afterwards, so a marker still set at the next check is the only trace of such an exit.
    // It is counted as a core exit only when boot and install still match; its pid:since:now window
    // is kept for the later exit-reason lookup.
    @Synchronized
    fun checkUncleanStop() {
        // No marker means the last run ended through setRunning(false) or recordCoreExit, or never
        // started, so there is nothing to count.
        if (!preferences().getBoolean(RUNNING, false)) {
            return
        }
        val sameBoot = preferences().getInt(RUNNING_BOOT, 0) == XrayBridge.INSTANCE.bootCount
        val sameInstall = preferences().getLong(RUNNING_INSTALL, 0L) == XrayBridge.INSTANCE.lastUpdateTime
        val editor = preferences().edit()
        if (sameBoot && sameInstall) {
            // For example, pid 1234, start 1000 and now 5000 give "1234:1000:5000", appended after
            // a comma to any earlier entries.
            val entry = "${preferences().getInt(RUNNING_PID, 0)}:${preferences().getLong(RUNNING_SINCE, 0L)}:" +
                "${System.currentTimeMillis()}"
            val pending = preferences().getString(PENDING, null)
            editor.incrementCounter(CORE_EXITS)
                .putString(PENDING, if (!pending.isNullOrEmpty()) "$pending,$entry" else entry)
        }
        // The markers are cleared in every branch, so a leftover is counted at most once, and one
        // from another boot or install is dropped without being counted.
        editor.clearRunningMarkers().commitCounters()
        when {
            !sameBoot -> Log.d("A/Telemetry", "unclean stop across a reboot: not counted")
            !sameInstall -> Log.d("A/Telemetry", "unclean stop across an app update: not counted")
            else -> Log.w("A/Telemetry", "core exit: process was killed while the VPN was up")
        }
    }

    @Synchronized
    fun setRunning(running: Boolean) {
        // Uses commit rather than apply, so the marker is written before this returns;
        // checkUncleanStop later compares the stored boot, install, pid and start time.
        preferences().edit()
            .apply {
                if (running) {
                    putBoolean(RUNNING, true)
                        .putInt(RUNNING_BOOT, XrayBridge.INSTANCE.bootCount)
                        .putLong(RUNNING_INSTALL, XrayBridge.INSTANCE.lastUpdateTime)
                        .putInt(RUNNING_PID, android.os.Process.myPid())
                        .putLong(RUNNING_SINCE, System.currentTimeMillis())
                } else {
                    clearRunningMarkers()
                }
            }
            .commitCounters()
    }

    /**
     * A reason not in exitReasons becomes "other": takeIf yields null, orEmpty gives "" and
     * ifEmpty substitutes "other". For example, "foo" increments vpnFailed and reason_other.
     * Unlike the other writers, this one uses apply.
     */
    @Synchronized
    fun recordVpnStartFailure(reason: String) =
        reason.takeIf(exitReasons::contains).orEmpty().ifEmpty { "other" }.let { category ->
            preferences().edit()
                .incrementCounter(VPN_FAILED)
                .putInt("$REASON_PREFIX$category", preferences().getInt("$REASON_PREFIX$category", 0) + 1)
                .apply()
            Log.d("A/Telemetry", "vpn start failed: $category")
        }

    @Synchronized
    fun recordCoreExit(reason: String) {
        // No running marker means the stop happened on purpose or was already counted
        if (!preferences().getBoolean(RUNNING, false)) {
            Log.d("A/Telemetry", "core exit ($reason) not counted: stopped on purpose or already counted")
            return
        }
        // Clearing the marker in the same commit stops a later checkUncleanStop from counting this
        // exit again. The exit_ counter is read back only for names in StopReasons.values; any
        // other reason surfaces as unknown through the coreExits total.
        preferences().edit()
            .clearRunningMarkers()
            .incrementCounter(CORE_EXITS)
            .incrementCounter("$EXIT_PREFIX$reason")
            .commitCounters()
        Log.w("A/Telemetry", "core exit: $reason")
    }

    /**
     * Reads and clears the counters. Pending unclean stops are compared with a fresh
     * `getHistoricalProcessExitReasons` read and the kills found are added to the reasons breakdown;
     * exits which match no record go into the explicit "unknown" key. Without pending entries the
     * system is not queried.
     */
    fun takeMobileStart(): LinkedHashMap<String, Any> {
        // The pending check and the summary take the lock separately, so the system query runs
        // without holding it. Entries added in between are still summarised, against the records
        // already read.
        val noPending = synchronized(this) { preferences().getString(PENDING, null).isNullOrEmpty() }
        val historical = if (!noPending) {
            val context = AppContexts.get()
            // getHistoricalProcessExitReasons exists from API 30. Below that level, or when the
            // call throws, every pending entry ends up as unknown.
            if (Build.VERSION.SDK_INT >= 30) {
                runCatching {
                    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 0)
                        .map { ExitRecord(it.timestamp, it.pid, it.reason) }
                }.getOrDefault(emptyList())
            } else {
                emptyList()
            }
        } else {
            emptyList()
        }
        return synchronized(this) { buildExitSummary(historical) }
    }

    /**
     * Runs only under the instance lock, called from takeMobileStart.
     */
    private fun buildExitSummary(historical: List<ExitRecord>): LinkedHashMap<String, Any> {
        val exits = preferences().getInt(CORE_EXITS, 0)
        // Starts from the exit_ counters above zero, keyed by name in StopReasons.values order.
        val reasonCounts = StopReasons.values
            .mapNotNull { name -> preferences().getInt("$EXIT_PREFIX$name", 0).takeIf { it > 0 }?.let { name to it } }
            .toMap(LinkedHashMap())
        (preferences().getString(PENDING, null) ?: "").split(',').filter(String::isNotEmpty).forEach { entry ->
            val parts = entry.split(':').mapNotNull(String::toLongOrNull).takeIf { it.size == 3 }
            // An entry that is not three numbers, or that has a non-positive pid or start time, is
            // counted as unknown.
            val key = if (parts == null || parts[0].toInt() <= 0 || parts[1] <= 0L) {
                null
            } else {
                val pid = parts[0].toInt()
                val since = parts[1]
                val until = parts[2]
                // Only a single matching record of the same pid inside the run's window is trusted
                val matches = historical.filter { it.pid == pid && it.timestamp in since..until }
                // Zero or several matches leave the cause open. For example, pid 1234 with records
                // at 3000 and 4000, both inside 1000..5000, gives unknown.
                if (matches.size == 1) {
                    // Codes not listed here also fall back to unknown.
                    when (matches[0].reason) {
                        1, 7, 8, 9, 11, 12, 13, 14, 15, 16 -> "system"
                        2 -> "signaled"
                        3 -> "lowMemory"
                        4 -> "crash"
                        5 -> "nativeCrash"
                        6 -> "anr"
                        10 -> "userRequested"
                        else -> null
                    }
                } else {
                    null
                }
            }
            val reason = key ?: "unknown"
            reasonCounts[reason] = reasonCounts.getOrDefault(reason, 0) + 1
            Log.d("A/Telemetry", "reason of the killed process: $reason")
        }
        // Exits that no counter or pending entry explains are added under unknown. For example, 5
        // exits with 2 explicit and 1 pending give unknown plus 2. A larger breakdown is left as
        // it is.
        val accounted = reasonCounts.values.sum()
        if (exits > accounted) reasonCounts["unknown"] = reasonCounts.getOrDefault("unknown", 0) + exits - accounted

        // The counters are reported even when absent, as zero, and reasons holds one entry per
        // exitReasons name.
        val captured = linkedMapOf<String, Any>()
        captured.putAll(
            arrayOf(
                VPN_OK to preferences().getInt(VPN_OK, 0),
                VPN_FAILED to preferences().getInt(VPN_FAILED, 0),
                CORE_EXITS to exits,
                REVOKED to preferences().getInt(REVOKED, 0),
                REASONS to exitReasons.associateWith { preferences().getInt("$REASON_PREFIX$it", 0) },
            ),
        )
        // The per-reason exit breakdown is only added when exits were counted.
        if (exits > 0) captured[CORE_EXIT_REASONS] = reasonCounts
        // All reported keys are removed in one commit, so each count is reported once. The running
        // markers are kept, so a VPN that is still up keeps its marker.
        val editor = preferences().edit()
            .remove(VPN_OK)
            .remove(VPN_FAILED)
            .remove(CORE_EXITS)
            .remove(REVOKED)
            .remove(PENDING)
        exitReasons.forEach { editor.remove("$REASON_PREFIX$it") }
        StopReasons.values.forEach { editor.remove("$EXIT_PREFIX$it") }
        editor.commitCounters()
        return captured
    }

    companion object {
        private const val RUNNING = "running"
        private const val RUNNING_BOOT = "runningBootCount"
        private const val RUNNING_INSTALL = "runningInstallTime"
        private const val RUNNING_PID = "runningPid"
        private const val RUNNING_SINCE = "runningSince"
        // pid:since:until of every counted unclean stop; cleared when the summary is built.
        private const val PENDING = "pendingExits"
        private const val REASON_PREFIX = "reason_"
        private const val EXIT_PREFIX = "exit_"
        private const val VPN_OK = "vpnOk"
        private const val VPN_FAILED = "vpnFailed"
        private const val CORE_EXITS = "coreExits"
        private const val REVOKED = "revoked"
        private const val REASONS = "reasons"
        private const val CORE_EXIT_REASONS = "coreExitReasons"

        /**
         * These categories are accepted by recordVpnStartFailure and reported under reasons; any
         * other string is counted as "other".
         */
        @JvmField
        val exitReasons = listOf("permission", "otherVpn", "tunEstablish", "coreStart", "timeout", "other")

        /**
         * Sets running to false instead of removing it; the readers default to false, so either
         * form means not running.
         */
        private fun SharedPreferences.Editor.clearRunningMarkers() =
            putBoolean(RUNNING, false)
                .remove(RUNNING_BOOT)
                .remove(RUNNING_INSTALL)
                .remove(RUNNING_PID)
                .remove(RUNNING_SINCE)

        /**
         * commit returns false when the write fails; that is only logged, and the caller carries
         * on.
         */
        private fun SharedPreferences.Editor.commitCounters() {
            if (!commit()) Log.w("A/Telemetry", "could not write the counters to disk")
        }
    }
}
