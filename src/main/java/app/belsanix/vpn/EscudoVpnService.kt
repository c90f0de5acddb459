/*
 * Answers every DNS query the device sends to the virtual DNS address. onStartCommand builds the
 * tunnel once and starts readLoop on the IO scope, and readLoop hands each packet to handlePacket
 * in its own coroutine. handlePacket parses the headers and asks DomainChecker about the domain.
 * It then either logs a block and builds the blocked answer or relays the query upstream, and
 * wraps the answer in a reply packet. tunnel is set on start and cleared by stopVpn.
 */
package app.belsanix.vpn

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import androidx.core.app.NotificationCompat
import app.belsanix.EscudoApp
import app.belsanix.R
import app.belsanix.data.BlockedLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * The local VPN: its only route is a virtual DNS server, so every DNS query of the device comes
 * through the tunnel. Risky domains get the blocked answer; the rest go to the upstream resolver.
 */
class EscudoVpnService : VpnService() {

    companion object {
        const val ACTION_STOP = "app.belsanix.STOP_VPN"
        private const val TUNNEL_ADDRESS = "10.111.222.1"
        private const val VIRTUAL_DNS = "10.111.222.2"
        private const val FOREGROUND_ID = 1

        /** The resolver that queries which are not blocked go to. */
        @Volatile var upstreamDns = InetSocketAddress(InetAddress.getByName("8.8.8.8"), 53)
    }

    /**
     * SupervisorJob keeps one failing packet coroutine from cancelling the loop and the others; IO
     * suits the blocking reads and sockets.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val checker by lazy { DomainChecker() }
    private var tunnel: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) {
            stopVpn()
            return START_NOT_STICKY
        }
        // Comes before any early return, because a service started with startForegroundService, as
        // BootReceiver does, must enter the foreground promptly.
        startForeground(FOREGROUND_ID, notification(R.drawable.ic_shield, getString(R.string.protection_active)))
        // A repeated start keeps the running tunnel and loop instead of building a second one.
        if (tunnel != null) return START_STICKY
        val dns = InetAddress.getByName(VIRTUAL_DNS)
        // The /32 route covers only the virtual DNS address, so only traffic aimed at it enters
        // the tunnel.
        val iface = Builder()
            .setSession(getString(R.string.app_name))
            .addAddress(InetAddress.getByName(TUNNEL_ADDRESS), 32)
            .addRoute(dns, 32)
            .addDnsServer(dns)
            .establish()
        // establish gives null when the app lacks VPN consent, so the service stops without asking
        // to be restarted.
        if (iface == null) {
            stopVpn()
            return START_NOT_STICKY
        }
        tunnel = iface
        scope.launch { readLoop(iface) }
        return START_STICKY
    }

    /** Reads each packet from the tunnel and writes back the answer, until the tunnel closes. */
    private suspend fun readLoop(iface: ParcelFileDescriptor) {
        val input = FileInputStream(iface.fileDescriptor)
        val output = FileOutputStream(iface.fileDescriptor)
        val buffer = ByteArray(32767)
        while (scope.isActive) {
            val length = try { input.read(buffer) } catch (_: Exception) { -1 }
            if (length < 0) break
            // Copied because the next read overwrites buffer while this packet's coroutine may
            // still be running.
            val packet = buffer.copyOf(length)
            // A slow upstream lookup holds up no later query; the lock keeps two answers from
            // interleaving on the shared output.
            scope.launch {
                val answer = handlePacket(packet) ?: return@launch
                synchronized(output) { output.write(answer) }
            }
        }
    }

    /**
     * The IPv4/UDP packet that answers a DNS query packet, or null when the packet is no DNS query
     * or the upstream resolver gives no answer.
     */
    suspend fun handlePacket(packet: ByteArray): ByteArray? {
        // Needs at least a 20-byte IPv4 header plus the 8-byte UDP header, version 4 in the top
        // nibble and protocol 17, UDP.
        if (packet.size < 28 || (packet[0].toInt() shr 4) != 4 || packet[9].toInt() != 17) return null
        // The low nibble counts 32-bit words: 0x45 gives 5 × 4 = 20 bytes.
        val ipHeader = (packet[0].toInt() and 0x0F) * 4
        // The UDP destination port sits two bytes into the UDP header; only 53, DNS, passes.
        if (packet.size < ipHeader + 8 || u16(packet, ipHeader + 2) != 53) return null
        // The DNS message runs from after the UDP header to the IPv4 total length, capped at the
        // bytes read; with a 20-byte header and total length 73, that is bytes 28 to 72.
        val query = packet.copyOfRange(ipHeader + 8, minOf(packet.size, u16(packet, 2)))
        val domain = DnsPacket.extractDomain(query) ?: return null

        val result = checker.check(domain)
        val answer = if (result.shouldBlock) {
            blocked(result)
            DnsPacket.buildBlockedResponse(query)
        } else {
            forward(query) ?: return null
        }
        return reply(packet, ipHeader, answer)
    }

    private suspend fun blocked(result: DomainChecker.CheckResult) {
        val app = EscudoApp.instance
        app.database.blockedLogDao().insert(BlockedLog(result.domain, result.riskScore))
        if (app.preferences.notificationsEnabled.first()) {
            // Using the domain's hash as id makes a repeated block of the same domain replace its
            // earlier notification.
            getSystemService(NotificationManager::class.java).notify(
                result.domain.hashCode(),
                notification(R.drawable.ic_stop, "Sitio bloqueado: ${result.domain}")
            )
        }
    }

    /** Asks the upstream resolver through a socket that bypasses the tunnel. */
    private fun forward(query: ByteArray): ByteArray? = try {
        DatagramSocket().use { socket ->
            // A JVM without Android's libcore (the Robolectric host) can't protect a socket; the
            // tunnel routes only the virtual DNS address, so the resolver is reached all the same.
            try { protect(socket) } catch (_: LinkageError) { }
            socket.soTimeout = 5000
            socket.send(DatagramPacket(query, query.size, upstreamDns))
            val buffer = ByteArray(4096)
            val response = DatagramPacket(buffer, buffer.size)
            socket.receive(response)
            buffer.copyOf(response.length)
        }
    } catch (_: Exception) { null }

    /** Wraps a DNS answer in an IPv4/UDP packet back to the sender of the query. */
    private fun reply(query: ByteArray, ipHeader: Int, dns: ByteArray): ByteArray {
        val out = ByteArray(28 + dns.size)
        val total = out.size
        out[0] = 0x45
        out[2] = (total shr 8).toByte(); out[3] = total.toByte()
        out[8] = 64
        out[9] = 17
        query.copyInto(out, 12, 16, 20) // source: the address the query went to
        query.copyInto(out, 16, 12, 16) // destination: the asker
        // Computed after length and addresses are filled but while bytes 10 and 11 are still zero,
        // as the IPv4 checksum requires.
        val sum = checksum(out, 20)
        out[10] = (sum shr 8).toByte(); out[11] = sum.toByte()
        query.copyInto(out, 20, ipHeader + 2, ipHeader + 4) // ports swapped, UDP checksum left 0
        query.copyInto(out, 22, ipHeader, ipHeader + 2)
        // UDP length counts its 8-byte header plus the answer: a 45-byte answer gives 53 here and
        // 73 as total length.
        out[24] = ((8 + dns.size) shr 8).toByte(); out[25] = (8 + dns.size).toByte()
        dns.copyInto(out, 28)
        return out
    }

    private fun checksum(data: ByteArray, length: Int): Int {
        var sum = 0
        for (i in 0 until length step 2) sum += u16(data, i)
        // Folds carries back in: 0x1A3F2 becomes 0xA3F2 + 1 = 0xA3F3, whose complement 0x5C0C is
        // returned.
        while (sum shr 16 != 0) sum = (sum and 0xFFFF) + (sum shr 16)
        return sum.inv() and 0xFFFF
    }

    /**
     * Big-endian unsigned read; masking keeps bytes from 0x80 up from turning negative, so 0x00
     * 0x35 gives 53.
     */
    private fun u16(data: ByteArray, offset: Int) =
        ((data[offset].toInt() and 0xFF) shl 8) or (data[offset + 1].toInt() and 0xFF)

    private fun notification(icon: Int, text: String): Notification =
        NotificationCompat.Builder(this, EscudoApp.CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .build()

    private fun stopVpn() {
        tunnel?.close()
        tunnel = null
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        // Marks the loop and pending packet coroutines cancelled; the loop leaves at its next
        // isActive check.
        scope.cancel()
        tunnel?.close()
        super.onDestroy()
    }
}
