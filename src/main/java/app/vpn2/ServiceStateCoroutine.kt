package app.vpn2

/**
 * A service state change reloads the service.
 */
internal suspend fun XrayService.serviceStateCoroutine() {
    reloadService()
}
