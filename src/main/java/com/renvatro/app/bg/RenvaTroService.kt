package com.renvatro.app.bg

import android.content.Intent
import android.net.VpnService
import android.os.IBinder
import android.os.ParcelFileDescriptor
import app.vpn2.RevokeHandlerLambda
import app.vpn2.StartServiceContinuation
import app.vpn2.VpnPermissionException
import app.vpn2.XrayService
import app.vpn2.XrayStartException
import com.renvatro.app.R
import com.renvatro.app.state.VpnStatus
import java.net.InetAddress
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** The VPN service: hosts XrayService, which drives the core. */
class RenvaTroService : VpnService() {
    @JvmField
    var xrayService: XrayService? = null

    override fun onCreate() {
        super.onCreate()
        xrayService = XrayService(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val xray = xrayService!!
        xray.notifier.showNotification(R.string.notification_channel_description)
        // A start that comes in while the core is stopping runs once the stop is done.
        if (xray.stateHolder.value == VpnStatus.Stopping) {
            xray.startAgain = true
        } else {
            xray.connectStartService()
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else xrayService?.effects

    override fun onRevoke() {
        GlobalScope.launch { StartServiceContinuation(this@RenvaTroService) }
    }

    /** Runs on the main thread when the system revokes the VPN. */
    fun revokeHandler() {
        RevokeHandlerLambda(this, null).invokeSuspend(Unit)
    }

    override fun onDestroy() {
        xrayService?.forceStop(false)
        super.onDestroy()
    }

    /** Brings up the tun interface; the caller owns the descriptor. */
    fun establishVpnInterface(): ParcelFileDescriptor {
        if (prepare(this) != null) throw VpnPermissionException("VPN permission not granted")
        return Builder()
            .setSession(getString(R.string.app_name))
            .setMtu(1500)
            .addAddress(InetAddress.getByName("172.19.0.1"), 30)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .establish()
            ?: throw XrayStartException("VPN interface could not be established", null)
    }
}
