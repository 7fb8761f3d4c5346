/*
 * Runs the Xray core behind a VPN tun interface for the hosting service and publishes its
 * lifecycle as Starting, Started, Stopping and Stopped. startService and reloadService both hold
 * the shared startMutex while launchXray establishes the tun fd, patches the config with
 * prepareConfig and runs it through XrayBridge; startAndVerify then unwinds if a stop arrived
 * meanwhile. Stops come from the close broadcast through requestStop, or from forceStop, and both
 * set stopRequested under lock. The asynchronous stop ends in coreStopped, which either starts
 * again when startAgain is set or notifies listeners and stops the service.
 */
package app.vpn2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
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
import com.renvatro.app.state.ErrorCode
import com.renvatro.app.state.VpnStatus

// Drives the Xray core for RenvaTroService through renreNo.
class XrayService(
    @JvmField val service: RenvaTroService,
) {
    /**
     * Every write uses `.value`, which LiveData allows only on the main thread, so the coroutine
     * paths switch to Dispatchers.Main before touching it.
     */
    @JvmField val stateHolder = MutableLiveData<VpnStatus>()
    @JvmField val effects = ServiceBinder(stateHolder)

    /**
     * Built on first access: startService touches it to create it, and requestStop and forceStop
     * use it to leave the foreground.
     */
    val notifier by lazy {
        ForegroundNotifier(stateHolder, service)
    }

    /**
     * Each new instance replaces the companion's `instance`, which stopXrayCore checks before
     * stopping the shared core.
     */
    init {
        instance = this
    }

    // Guards `stopRequested` and the running flag between the start path and a stop.
    private val lock = Any()

    /**
     * Close runs requestStop directly on the receiver's thread; reload goes to an IO coroutine
     * because reloadService suspends on startMutex.
     */
    private val serviceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.renvatro.app.SERVICE_CLOSE" -> requestStop()
                "com.renvatro.app.SERVICE_RELOAD" -> GlobalScope.launch(Dispatchers.IO) { reloadService() }
            }
        }
    }
    /**
     * launchXray registers this object with RenreNo as both the dialer controller and the listener
     * controller.
     */
    private val dialerController = ProtectingDialerController(this)

    // Set while Xray runs.
    @Volatile
    private var tunFd: ParcelFileDescriptor? = null

    /**
     * Set by markStopRequested and read on the main thread by startAndVerify; once true, a start
     * in progress unwinds instead of being announced. Only connectStartService clears it.
     */
    @Volatile
    @JvmField var stopRequested = false

    /**
     * When true, coreStopped and finishStop begin a new start instead of stopping the service;
     * requestStop and forceStop clear it.
     */
    @JvmField var startAgain = false
    @JvmField var xrayRunning = false
    private var xrayJob: Job? = null
    private var receiverRegistered = false

    /**
     * Runs on the main thread because it writes stateHolder. With startAgain set it returns before
     * listeners hear onServiceStopped and before stopSelf.
     */
    private fun coreStopped() {
        stateHolder.value = VpnStatus.Stopped
        if (startAgain) {
            Log.d("A/XrayService", "starting again: a connect came in during the stop")
            connectStartService()
            return
        }
        effects.forEachListener { it.onServiceStopped() }
        service.stopSelf()
    }

    /**
     * Does nothing unless the state is Started. The mutex keeps a reload from interleaving with
     * startService, and launchXray stops the running core before it runs the new config.
     */
    suspend fun reloadService() {
        startMutex.withLock {
            val running = withContext(Dispatchers.Main) {
                stateHolder.value == VpnStatus.Started
            }
            if (!running) return

            Log.d("A/XrayService", "reloadService: restarting Xray with the new configuration")
            // The old core is gone by now, so a refused reload takes the VPN down.
            if (!launchXray()) {
                // With the flag set, startAndVerify takes its teardown path and ends in
                // coreStopped.
                markStopRequested()
                startAndVerify()
                return
            }
            if (!startAndVerify()) return
            Log.d("A/XrayService", "reloadService: done")
        }
    }

    suspend fun startService() {
        startMutex.withLock {
            Log.d("A/XrayService", "starting service")
            withContext(Dispatchers.Main) {
                stateHolder.value = VpnStatus.Starting
            }

            // A failed start shows the start-fail toast and ends like a stop during the start.
            if (!launchXray()) {
                withContext(Dispatchers.Main) {
                    ShowMessageLambda(this@XrayService, null).invokeSuspend(Unit)
                }
                markStopRequested()
                startAndVerify()
                return
            }

            // A stop that arrived while launchXray ran is acted on here, before any success is
            // shown.
            if (!startAndVerify()) return

            // Started unless a stop came in; a configuration that changed meanwhile is reloaded.
            val started = withContext(Dispatchers.Main) {
                ReloadCoroutine(this@XrayService, null).invokeSuspend(Unit) as Boolean
            }
            // startAndVerify tears down only if stopRequested is now set; otherwise it returns
            // true and nothing more happens here.
            if (!started) {
                startAndVerify()
                return
            }
            withContext(Dispatchers.Main) {
                ShowStartedToastLambda(this@XrayService, null).invokeSuspend(Unit)
            }

            // Creates the notifier if it does not exist yet.
            notifier
            // Cancelling the earlier job keeps an old watchdog of this instance from running
            // alongside the new one.
            xrayJob?.cancel()
            xrayJob = GlobalScope.launch(Dispatchers.IO) {
                XrayWatchdog(this, this@XrayService, LineSelector(::DelayCoroutine))
            }

            Log.d("A/XrayService", "Xray ${XrayBridge.getVersion()} started")
        }
    }

    companion object {
        const val TAG = "A/XrayService"

        /**
         * It lives in the companion, so starts and reloads are serialized across all instances,
         * not just within one.
         */
        val startMutex = Mutex()

        /** Xray JSON to run on the next start. */
        @JvmField @Volatile
        var configJson: String = ""

        @JvmField @Volatile
        var active = false

        /** Last Xray JSON actually running. */
        @JvmField @Volatile
        var lastConfigJson: String = ""

        /** Newest instance; older instances do not stop the shared core. */
        @JvmField @Volatile
        var instance: XrayService? = null

        @JvmField @Volatile
        var pending = false

        @JvmField val allowedCommands = setOf(
            *arrayOf(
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
            // A malformed config throws here; launchXray catches that and reports it as a failed
            // start.
            val root = JSONObject(configJson)

            // The env object is created when absent so the fd can always be set; the fd is stored
            // as a string, so fd 57 becomes "57".
            val env = root.optJSONObject("env") ?: JSONObject().also { root.put("env", it) }
            env.put("xray.tun.fd", tunFd.toString())

            val errorLogPath = root.optJSONObject("log")?.optString("error").orEmpty()
            if (errorLogPath.isNotBlank()) {
                runCatching {
                    val file = File(errorLogPath)
                    // The limit is 2 * 1024 * 1024 = 2,097,152 bytes. A 3 MB log is truncated to
                    // zero length by opening it for writing and writing nothing, a 1 MB log is
                    // left alone, and any I/O failure is ignored.
                    if (file.exists() && file.length() > 2 * 1024 * 1024) {
                        FileOutputStream(file).use { it.write(byteArrayOf()) }
                    }
                }
            }

            // A failure to run getprop, or any value other than the three listed, gives null and
            // leaves the log section unchanged.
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
                log.put("logLevel", logLevel).put("error", "")
                Log.w("A/XrayService", "debug.renvatro.xraylog=$logLevel: Xray logs to logcat (GoLog)")
            }

            return root.toString()
        }

        /** After the core stopped: a start that came in meanwhile runs now, else the service stops. */
        @JvmStatic
        fun finishStop(service: XrayService) {
            if (service.startAgain) {
                service.connectStartService()
            } else {
                service.service.stopSelf()
            }
        }

        @JvmStatic
        suspend fun stopXray(service: XrayService) = StopCoreContinuation(service)

        @JvmStatic
        suspend fun reloadService(service: XrayService) = service.reloadService()
    }

    /**
     * Returns true when no stop is pending. Otherwise it cancels the watchdog, stops the core,
     * closes the tun fd and runs coreStopped on the main thread, and returns false so the caller
     * returns at once.
     */
    suspend fun startAndVerify(): Boolean {
        val stillWanted = withContext(Dispatchers.Main) { !stopRequested }
        if (stillWanted) return true

        Log.d("A/XrayService", "a stop came in during the start: taking the VPN down again")
        xrayJob?.cancel()
        stopXrayCore()
        withContext(Dispatchers.Main) { coreStopped() }
        return false
    }

    /**
     * Must run on the main thread because it writes stateHolder. The receiver flag prevents a
     * second registration, and the start itself runs in xrayStartCoroutine on an IO coroutine.
     */
    fun connectStartService() {
        startAgain = false
        xrayRunning = false
        stateHolder.value = VpnStatus.Starting
        stopRequested = false
        if (!receiverRegistered) {
            val filter = IntentFilter()
            filter.addAction("com.renvatro.app.SERVICE_CLOSE")
            filter.addAction("com.renvatro.app.SERVICE_RELOAD")
            ContextCompat.registerReceiver(service, serviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            receiverRegistered = true
        }
        GlobalScope.launch(Dispatchers.IO) { xrayStartCoroutine() }
    }

    /**
     * Close failures are ignored and the field is cleared either way, so the next launchXray
     * establishes a fresh interface.
     */
    fun closeTunDescriptor() {
        runCatching { tunFd?.close() }
        tunFd = null
    }

    /**
     * Tears everything down synchronously. wasActive is read before any state changes, so
     * listeners hear onServiceStopped only if the VPN was starting or running. Any exception is
     * logged and swallowed.
     */
    fun forceStop(exit: Boolean) {
        val wasActive = stateHolder.value == VpnStatus.Started || stateHolder.value == VpnStatus.Starting
        startAgain = false
        try {
            // A core exit is recorded only when the service goes away while Started, without a
            // requested stop and without exit.
            if (!exit && !stopRequested && stateHolder.value == VpnStatus.Started) {
                TaskDispatcher.INSTANCE.recordCoreExit("serviceDestroyed")
            }

            markStopRequested()
            xrayJob?.cancel()
            unregisterCloseReceiver()
            notifier.stopForegroundService()
            runCatching { XrayBridge.invokeApi("stopXray", null) }
                .onFailure { Log.e("A/XrayService", "forceStop: error stopping Xray: ${it.message}") }

            closeTunDescriptor()
            stateHolder.value = VpnStatus.Stopped

            if (wasActive) {
                effects.forEachListener { it.onServiceStopped() }
            }
        } catch (e: Exception) {
            Log.e("A/XrayService", "forceStop error: ${e.message}")
        }
    }

    /**
     * Holding the lock makes launchXray's check of stopRequested and its setting of the running
     * flag see either the whole stop or none of it; a stop that lands after that check is caught
     * later by startAndVerify.
     */
    fun markStopRequested() {
        synchronized(lock) {
            stopRequested = true
            TaskDispatcher.INSTANCE.setRunning(false)
        }
    }

    /**
     * Returns false after reporting an error for a blank config or for any throwable during the
     * start. On success it counts vpnOk and sets the running flags unless a stop is pending.
     */
    suspend fun launchXray(): Boolean {
        val jsonConfig = configJson
        if (jsonConfig.isBlank()) {
            TaskDispatcher.INSTANCE.recordVpnStartFailure("other")
            reportError(ErrorCode.EmptyConfiguration, null)
            return false
        }

        try {
            RenreNo.registerDialerController(dialerController)
            RenreNo.registerListenerController(dialerController)

            // A tun fd already held, as during a reload, is reused; a new interface is established
            // only when none is open.
            val tunFd = this.tunFd
                ?: service.establishVpnInterface().also { this.tunFd = it }
            // Any running core is stopped first, so runXray always starts from a stopped core.
            if (XrayBridge.isRunning()) {
                XrayBridge.invokeChecked("stopXray", null)
            }

            XrayBridge.invokeChecked(
                "runXray",
                JSONObject().put("xrayJson", prepareConfig(jsonConfig, tunFd.fd)),
            )
            // Updated only after runXray succeeds, so a failed start keeps the previous value.
            lastConfigJson = jsonConfig
        } catch (t: Throwable) {
            Log.e("A/XrayService", "Failed to start Xray", t)
            val counters = TaskDispatcher.INSTANCE
            // Failure kinds map to counters: VpnPermissionException gives permission,
            // XrayStartException gives tunEstablish, and anything else gives coreStart.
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

        val counters = TaskDispatcher.INSTANCE
        // Locking on the counters object serializes this preferences edit with other code that
        // locks the same object.
        synchronized(counters) {
            val editor = counters.preferences().edit()
            counters.increment(editor, "vpnOk").apply()
        }
        synchronized(lock) {
            if (stopRequested) {
                Log.d("A/XrayService", "stop requested meanwhile: running flag not set")
            } else {
                counters.setRunning(true)
                xrayRunning = true
            }
        }
        return true
    }

    /**
     * Listener callbacks run on the main thread, whatever thread reportError is called from.
     */
    suspend fun reportError(errorCode: ErrorCode, message: String?) {
        withContext(Dispatchers.Main) {
            effects.forEachListener { it.onError(errorCode, message) }
        }
    }

    /**
     * During Starting only the flag is set, and the start path tears down through startAndVerify.
     * Stopped or Stopping returns without action. From Started the service leaves the foreground
     * at once, and the core stops on IO before coreStopped runs on the main thread.
     */
    fun requestStop() {
        startAgain = false
        val stateHolder = this.stateHolder
        if (stateHolder.value == VpnStatus.Starting) {
            Log.d("A/XrayService", "stop requested during a start")
            markStopRequested()
            return
        }
        if (stateHolder.value != VpnStatus.Started) {
            return
        }
        markStopRequested()
        xrayJob?.cancel()
        stateHolder.value = VpnStatus.Stopping
        unregisterCloseReceiver()
        notifier.stopForegroundService()
        GlobalScope.launch(Dispatchers.IO) {
            stopXrayCore()
            withContext(Dispatchers.Main) { coreStopped() }
        }
    }

    // Only the newest instance stops the shared core; the tun fd is always closed.
    fun stopXrayCore() {
        val current = instance
        // A null instance also passes the check, so the core still stops when no instance has been
        // recorded.
        if (current == null || current === this) {
            runCatching { XrayBridge.invokeChecked("stopXray", null) }
                .onFailure { Log.e("A/XrayService", "error when stopping Xray: ${it.message}") }
        }
        closeTunDescriptor()
    }

    /**
     * The flag makes a second call return at once, and errors from unregistering are ignored.
     */
    fun unregisterCloseReceiver() {
        if (!receiverRegistered) {
            return
        }
        runCatching { service.unregisterReceiver(serviceReceiver) }
        receiverRegistered = false
    }
}
