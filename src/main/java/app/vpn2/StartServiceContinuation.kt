/*
 * Runs the service's revokeHandler on the main dispatcher, then resumes on the caller's context.
 */
package app.vpn2

import com.renvatro.app.bg.RenvaTroService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StartServiceContinuation(vpnService: RenvaTroService) {
    withContext(Dispatchers.Main) {
        vpnService.revokeHandler()
    }
}
