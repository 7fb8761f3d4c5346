package app.vpn2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * هسته را زیر قفل شروع متوقف می‌کند و سپس ادامه کار را روی نخ اصلی انجام می‌دهد.
 */
suspend fun StopCoreContinuation(service: XrayService) {
    XrayService.startMutex.withLock {
        service.stopXrayCore()
    }
    // startMutex is released before switching threads, so ResetLambda runs without the lock.
    withContext(Dispatchers.Main) {
        ResetLambda(service, null).invokeSuspend(Unit)
    }
}
