/*
 * Suspending extension on XrayService that only reloads the service.
 */
package app.vpn2

internal suspend fun XrayService.serviceStopCoroutine() {
    reloadService()
}
