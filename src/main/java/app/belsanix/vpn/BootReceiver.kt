/*
 * Runs on boot completion and starts the VPN service in the foreground when both stored flags
 * allow it and VPN consent needs no dialog.
 */
package app.belsanix.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService
import app.belsanix.EscudoApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * After boot, turns protection back on when auto-start and protection are both on and the VPN
 * consent is still given.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val prefs = EscudoApp.instance.preferences
        val wanted = runBlocking { prefs.autoStart.first() && prefs.protectionEnabled.first() }
        // prepare returns null only when consent is already granted; otherwise it asks for a
        // consent screen, so nothing starts here.
        if (wanted && VpnService.prepare(context) == null) {
            context.startForegroundService(Intent(context, EscudoVpnService::class.java))
        }
    }
}
