package app.vpn2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.ParcelFileDescriptor
import android.util.Log
import com.google.android.gms.internal.play_billing.t0_2
import com.renvatro.app.bg.RenvaTroService
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import renreNo.RenreNo
import org.json.JSONObject
import vpnstate.ErrorCode
import vpnstate.VpnStatus

// Drives the Xray core for RenvaTroService through renreNo.
class XrayService(
    private val service: RenvaTroService,
) {
    val stateHolder = androidx.lifecycle.z_2(0)
    val effects = ServiceBinder(stateHolder)

    private val core by lazy {
        ForegroundNotifier(service)
    }

    /**
     * Each new instance replaces the previous one as the core owner.
     */
    init {
        instance = this
    }

    // Guards `stopRequested` and the running flag between the start path and a stop.
    private val lock = Any()

    private val serviceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.renvatro.app.SERVICE_CLOSE" -> requestStop()
                "com.renvatro.app.SERVICE_RELOAD" -> GlobalScope.launch(Dispatchers.IO) { reloadService() }
            }
        }
    }
    private val dialerController = ProtectingDialerController(this)

    // Set while Xray runs.
    @Volatile
    private var tunFd: ParcelFileDescriptor? = null

    @Volatile
    private var stopRequested = false

    var startAgain = false
    private var xrayRunning = false
    private var xrayJob: Job? = null
    private var receiverRegistered = false

    private fun coreStopped() {
        stateHolder.f(VpnStatus.Stopped)
        // A connect that arrived during the stop restarts the core instead. It skips the stopped
        // broadcast and stopSelf, so clients never see a stop between the two runs.
        if (startAgain) {
            Log.d("A/XrayService", "starting again: a connect came in during the stop")
            connectStartService()
            return
        }
        effects.broadcast { it.onServiceStopped() }
        service.stopSelf()
    }

    private suspend fun reloadService() {
        startMutex.withLock {
            val running = withContext(Dispatchers.Main) {
                stateHolder.d() == VpnStatus.Started
            }
            // Reload only applies to a VPN that is already Started. Holding startMutex keeps it
            // from overlapping a start.
            if (!running) return

            Log.d("A/XrayService", "reloadService: restarting Xray with the new configuration")
            if (!launchXray()) return
            if (!startAndVerify()) return
            Log.d("A/XrayService", "reloadService: done")
        }
    }

    private suspend fun startService() {
        startMutex.withLock {
            Log.d("A/XrayService", "starting service")
            withContext(Dispatchers.Main) {
                stateHolder.f(VpnStatus.Starting)
            }

            if (!launchXray()) return

            if (!startAndVerify()) return

            withContext(Dispatchers.Main) {
                stateHolder.f(VpnStatus.Started)
            }

            // Creates the notifier if it does not exist yet.
            core
            // Cancels any earlier watchdog so one only is watching the core.
            xrayJob?.cancel()
            val watchdog = XrayWatchdog { XrayBridge.isRunning() }
            xrayJob = GlobalScope.launch(Dispatchers.IO) {
                watchdog.monitor(this@XrayService)
            }

            Log.d("A/XrayService", "Xray ${XrayBridge.getVersion()} started")
        }
    }

    companion object {
        val startMutex = Mutex()

        /** Xray JSON to run on the next start. */
        @Volatile
        var configJson: String = ""

        @Volatile
        var active = false

        /** Last Xray JSON actually running. */
        @Volatile
        var lastConfigJson: String = ""

        /** Newest instance; older instances do not stop the shared core. */
        @Volatile
        var instance: XrayService? = null

        @Volatile
        var pending = false

        val allowedCommands = t0_2.D(
            arrayOf(
                "zibQueryStats",
                "zibBalancerInfo", "zibOverrideBalancer",
                "zibObservatory", "zibProbe",
                "zibMemStats",
                "getXrayState", "xrayVersion",
            )
        )

        /**
         * Puts the tun fd into the config's env, empties an error log file larger than 2 MiB,
         * and, when the `debug.renvatro.xraylog` property is info, debug or warning, sends the
         * Xray log at that level to logcat instead of the error file.
         */
        fun prepareConfig(configJson: String, tunFd: Int): String {
            val root = JSONObject(configJson)

            val env = root.optJSONObject("env") ?: JSONObject().also { root.put("env", it) }
            // A fd of 37 gives "env": {"xray.tun.fd": "37"}. Any other env entries are kept.
            env.put("xray.tun.fd", tunFd.toString())

            val errorLogPath = root.optJSONObject("log")?.optString("error").orEmpty()
            if (errorLogPath.isNotBlank()) {
                runCatching {
                    val file = File(errorLogPath)
                    // 2 * 1024 * 1024 = 2,097,152 bytes. Opening without append truncates the file
                    // to zero length.
                    if (file.exists() && file.length() > 2 * 1024 * 1024) {
                        FileOutputStream(file).use { it.write(byteArrayOf()) }
                    }
                }
            }

            // Any failure running getprop yields null, which leaves the log settings as they are.
            val logLevel = runCatching {
                val process = Runtime.getRuntime()
                    .exec(arrayOf("getprop", "debug.renvatro.xraylog"))
                val output = process.inputStream.bufferedReader().use { it.readText() }
                    .trim()
                process.waitFor()
                when (output) {
                    "info", "debug", "warning" -> output
                    else -> null
                }
            }.getOrNull()
            if (logLevel != null) {
                val log = root.optJSONObject("log") ?: JSONObject().also { root.put("log", it) }
                // An empty error path makes Xray log to its standard output instead of the file.
                log.put("logLevel", logLevel).put("error", "")
                Log.w("A/XrayService", "debug.renvatro.xraylog=$logLevel: Xray logs to logcat (GoLog)")
            }

            return root.toString()
        }
    }

    /**
     * Returns true when no stop arrived during the start. Otherwise it stops the watchdog, the
     * core and the tun fd, and runs the stop path, so the caller must return at once.
     */
    private suspend fun startAndVerify(): Boolean {
        val stillWanted = withContext(Dispatchers.Main) { !stopRequested }
        if (stillWanted) return true

        Log.d("A/XrayService", "a stop came in during the start: taking the VPN down again")
        xrayJob?.cancel()
        stopXrayCore()
        withContext(Dispatchers.Main) { coreStopped() }
        return false
    }

    fun connectStartService() {
        // Resets the flags from any earlier run before the new start. The receiver is registered
        // only once per instance.
        startAgain = false
        xrayRunning = false
        stateHolder.f(VpnStatus.Starting)
        stopRequested = false
        if (!receiverRegistered) {
            val filter = IntentFilter()
            filter.addAction("com.renvatro.app.SERVICE_CLOSE")
            filter.addAction("com.renvatro.app.SERVICE_RELOAD")
            s.c_2.h(service, serviceReceiver, filter, 4)
            receiverRegistered = true
        }
        GlobalScope.launch(Dispatchers.IO) { startService() }
    }

    fun closeTunDescriptor() {
        // Close errors are ignored, and the field is cleared either way so a later start
        // establishes a new fd.
        runCatching { tunFd?.close() }
        tunFd = null
    }

    fun forceStop(exit: Boolean) {
        // Read before any state change, so the stopped broadcast goes out only if the VPN was
        // Started or Starting when forceStop began.
        val wasActive = stateHolder.d() == VpnStatus.Started || stateHolder.d() == VpnStatus.Starting
        startAgain = false
        try {
            // Counted only when the service is torn down while Started, not for an exit, and with
            // no stop already requested. This must run before markStopRequested sets the flag.
            if (!exit && !stopRequested && stateHolder.d() == VpnStatus.Started) {
                TaskDispatcher.counters.recordCoreExit("serviceDestroyed")
            }

            markStopRequested()
            xrayJob?.cancel()
            unregisterCloseReceiver()
            core.stopNotification()
            runCatching { XrayBridge.invokeApi("stopXray", null) }
                .onFailure { Log.e("A/XrayService", "forceStop: error stopping Xray: ${it.message}") }

            closeTunDescriptor()
            stateHolder.f(VpnStatus.Stopped)

            if (wasActive) {
                effects.broadcast { it.onServiceStopped() }
            }
        } catch (e: Exception) {
            Log.e("A/XrayService", "forceStop error: ${e.message}")
        }
    }

    fun markStopRequested() {
        synchronized(lock) {
            stopRequested = true
            TaskDispatcher.counters.setRunning(false)
        }
    }

    private suspend fun launchXray(): Boolean {
        val jsonConfig = configJson
        if (jsonConfig.isBlank()) {
            TaskDispatcher.counters.recordVpnStartFailure("other")
            reportError(ErrorCode.EmptyConfiguration, null)
            return false
        }

        try {
            RenreNo.registerDialerController(dialerController)
            RenreNo.registerListenerController(dialerController)

            // The tun fd is kept across reloads and only established when none is open, so a
            // reload reuses the same interface.
            val tunFd = this.tunFd
                ?: service.establishVpnInterface().also { this.tunFd = it }
            // A core left from an earlier run is stopped first, so runXray never meets one already
            // running.
            if (XrayBridge.isRunning()) {
                XrayBridge.invokeChecked("stopXray", null)
            }

            XrayBridge.invokeChecked(
                "runXray",
                JSONObject().put("xrayJson", prepareConfig(jsonConfig, tunFd.fd)),
            )
            // Updated only after runXray succeeds, so a failed start leaves the last running
            // config unchanged.
            lastConfigJson = jsonConfig
        } catch (t: Throwable) {
            Log.e("A/XrayService", "Failed to start Xray", t)
            val counters = TaskDispatcher.counters
            counters.recordVpnStartFailure(
                if (t is VpnPermissionException)
                    "permission"
                else if (t is XrayStartException)
                    "tunEstablish"
                else
                    "coreStart"
            )
            counters.setRunning(false)
            xrayJob?.cancel()
            runCatching { XrayBridge.invokeApi("stopXray", null) }
            closeTunDescriptor()
            reportError(ErrorCode.CreateService, t.message)
            return false
        }

        val counters = TaskDispatcher.counters
        synchronized(counters) {
            val editor = counters.prefs().edit()
            counters.increment(editor, "vpnOk").apply()
        }
        // Checked under the same lock as markStopRequested, so a stop that lands after runXray can
        // never be followed by the running flag turning back on.
        synchronized(lock) {
            if (stopRequested) {
                Log.d("A/XrayService", "stop requested meanwhile: running flag not set")
            } else {
                counters.setRunning(true)
            }
        }
        return true
    }

    private suspend fun reportError(errorCode: ErrorCode, message: String?) {
        withContext(Dispatchers.Main) {
            effects.broadcast { it.onError(errorCode, message) }
        }
    }

    fun requestStop() {
        startAgain = false
        val stateHolder = this.stateHolder
        // A stop during Starting only raises the flag. The start path sees it in startAndVerify
        // and tears down, so nothing is stopped here.
        if (stateHolder.d() == VpnStatus.Starting) {
            Log.d("A/XrayService", "stop requested during a start")
            markStopRequested()
            return
        }
        if (stateHolder.d() != VpnStatus.Started) {
            return
        }
        markStopRequested()
        xrayJob?.cancel()
        stateHolder.f(VpnStatus.Stopping)
        unregisterCloseReceiver()
        core.stopNotification()
        GlobalScope.launch(Dispatchers.IO) {
            stopXrayCore()
            withContext(Dispatchers.Main) { coreStopped() }
        }
    }

    // Only the newest instance stops the shared core; the tun fd is always closed.
    fun stopXrayCore() {
        val current = instance
        // Only the newest instance, or none, stops the shared core. An older instance being
        // destroyed must not kill a core a newer one runs.
        if (current == null || current === this) {
            runCatching { XrayBridge.invokeChecked("stopXray", null) }
                .onFailure { Log.e("A/XrayService", "error when stopping Xray: ${it.message}") }
        }
        closeTunDescriptor()
    }

    fun unregisterCloseReceiver() {
        // Safe to call twice, since only the first call unregisters.
        if (!receiverRegistered) {
            return
        }
        runCatching { service.unregisterReceiver(serviceReceiver) }
        receiverRegistered = false
    }
}
