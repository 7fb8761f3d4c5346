/*
 * Starts XrayService; any exception is logged and reported as ErrorCode.StartService with its
 * message, rather than propagated.
 */
package app.vpn2

import android.util.Log
import com.renvatro.app.state.ErrorCode

internal suspend fun XrayService.xrayStartCoroutine() {
    try {
        startService()
    } catch (e: Exception) {
        Log.e("A/XrayService", "Failed to start service", e)
        this@xrayStartCoroutine.reportError(ErrorCode.StartService, e.message)
    }
}
