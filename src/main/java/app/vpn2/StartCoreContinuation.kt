/*
 * Calls reloadService on the given XrayService from coroutine code, adding nothing else.
 */
package app.vpn2

suspend fun StartCoreContinuation(service: XrayService) {
    service.reloadService()
}
