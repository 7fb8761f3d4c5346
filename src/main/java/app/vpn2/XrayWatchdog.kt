package app.vpn2

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.renvatro.app.state.ErrorCode
import com.renvatro.app.state.VpnStatus

/**
 * پایشگر: هر ۳۰ ثانیه وضعیت هسته را بررسی می‌کند. اگر VPN روشن باشد ولی هسته
 * اجرا نشود، خطا گزارش و سرویس متوقف می‌شود؛ وگرنه خط اتصال بررسی می‌شود.
 *
 * عمر: تا وقتی job فعال است؛ با پایان آن حلقه تمام می‌شود.
 */
suspend fun XrayWatchdog(scope: CoroutineScope, service: XrayService, lineProbe: LineSelector) {
    val job = scope.coroutineContext[Job]
    // VPN up, no stop requested and the core not running; read under startMutex.
    fun coreIsDown() = service.stateHolder.value == VpnStatus.Started &&
        !service.stopRequested && !XrayBridge.isRunning()
    // With no Job in the scope, only the return below ends this loop.
    while (job == null || job.isActive) {
        // The first check runs 30 s after start, not at once.
        delay(30000L)

        // زیر قفل: VPN روشن است، توقفی درخواست نشده و هسته اجرا نمی‌شود
        val coreDown = XrayService.startMutex.withLock {
            val down = coreIsDown()
            if (down) {
                TaskDispatcher.INSTANCE.recordCoreExit("xrayStopped")
            }
            down
        }
        if (coreDown) {
            Log.e("A/XrayService", "watchdog: Xray is not running although the VPN is up")
            // The lock was released after the check, so the check is made again before the
            // descriptor is closed: a stop, start or reload meanwhile leaves the new session alone.
            val stillDown = XrayService.startMutex.withLock {
                val down = coreIsDown()
                if (down) service.closeTunDescriptor()
                down
            }
            if (!stillDown) continue
            service.reportError(ErrorCode.StartService, "VPN core stopped unexpectedly")
            withContext(Dispatchers.Main) { StopServiceLambda(service, null).invokeSuspend(Unit) }
            // The watchdog ends after stopping the service and never restarts the core.
            return
        }

        // بررسی خط اتصال فقط وقتی VPN روشن است و توقفی درخواست نشده
        if (service.stateHolder.value == VpnStatus.Started && !service.stopRequested) {
            // Runs outside startMutex, so the state may change during the probe.
            val outcome = lineProbe.chooseLine()
            when (outcome) {
                FallbackReason.BACK_TO_DIRECT -> Log.i("A/XrayService", "app closed, a direct line is back: left the CDN fallback")
                FallbackReason.OTHER_CDN_LINE -> Log.i("A/XrayService", "app closed, the CDN line is down: took another one")
                FallbackReason.OTHER_DIRECT_LINE -> Log.i("A/XrayService", "app closed, the direct line in use is down: took another direct line")
                FallbackReason.NOTHING -> { /* quiet */ }
            }
        }
    }
}
