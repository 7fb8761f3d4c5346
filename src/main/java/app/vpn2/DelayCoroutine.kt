/*
 * Suspends the caller for delayMillis milliseconds without blocking its thread.
 */
package app.vpn2

import kotlinx.coroutines.delay

suspend fun DelayCoroutine(delayMillis: Long) {
    delay(delayMillis)
}
