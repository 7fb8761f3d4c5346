package app.vpn2

/**
 * A service state change reloads the service.
 */
internal suspend fun XrayService.serviceStateCoroutine() {
    reloadService()
}

/** The block ReloadCoroutine launches: reloads the service with the configuration that came in. */
class ServiceStateCoroutine(
    private val service: XrayService,
    completion: kotlin.coroutines.Continuation<Unit>?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = service.serviceStateCoroutine()
}
