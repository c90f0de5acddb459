/*
 * Runs EscudoVpnService's packet handling on hand-built IPv4/UDP DNS queries and checks the
 * answers byte by byte. queryPacket builds a packet from asker port 40000 to virtualDns port 53.
 * dnsOf checks that the reply swaps those endpoints, has correct lengths and a valid header
 * checksum, and then returns its DNS payload. Risky domains get a locally built answer with an
 * all-zero address, and safe ones are relayed to the resolver set in upstreamDns.
 */
package app.belsanix.vpn

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import app.belsanix.AppTest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class EscudoVpnServiceTest : AppTest() {

    private val asker = byteArrayOf(10, 111, 222.toByte(), 1)
    private val virtualDns = byteArrayOf(10, 111, 222.toByte(), 2)

    /** A DNS query for domain as it comes out of the tunnel: IPv4/UDP from port 40000 to 53. */
    private fun queryPacket(domain: String, type: Int): ByteArray {
        // The DNS part is a header with one question, the labels each preceded by its length, a
        // zero terminator, the query type and class 1.
        val dns = ByteArrayOutputStream().apply {
            write(byteArrayOf(0x12, 0x34, 0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0))
            domain.split('.').forEach { write(it.length); write(it.toByteArray()) }
            write(byteArrayOf(0, 0, type.toByte(), 0, 1))
        }.toByteArray()
        val packet = ByteArray(28 + dns.size)
        // Lengths are written into single low bytes, so this builds only packets shorter than 256
        // bytes; paypa1-seguridad.com gives 38 DNS bytes and a 66-byte packet. 0x45 means IPv4
        // with a 20-byte header, 17 means UDP, and the checksum is left zero.
        packet[0] = 0x45; packet[3] = packet.size.toByte(); packet[8] = 64; packet[9] = 17
        asker.copyInto(packet, 12); virtualDns.copyInto(packet, 16)
        // 0x9C40 is source port 40000, and the UDP length covers the 8-byte UDP header plus the
        // DNS bytes.
        packet[20] = 0x9C.toByte(); packet[21] = 0x40; packet[23] = 53; packet[25] = (8 + dns.size).toByte()
        dns.copyInto(packet, 28)
        return packet
    }

    private fun u16(p: ByteArray, i: Int) = ((p[i].toInt() and 0xFF) shl 8) or (p[i + 1].toInt() and 0xFF)

    /** Checks the IPv4/UDP wrapping of an answer to queryPacket and gives its DNS payload. */
    private fun dnsOf(answer: ByteArray): ByteArray {
        assertEquals(0x45, answer[0].toInt())
        assertEquals(answer.size, u16(answer, 2))
        assertEquals(17, answer[9].toInt())
        // Summing the ten 16-bit header words and folding the carry back in gives 0xFFFF only when
        // the stored checksum is right.
        assertEquals(0xFFFF, (0 until 20 step 2).sumOf { u16(answer, it) }.let { (it and 0xFFFF) + (it shr 16) })
        assertArrayEquals(virtualDns, answer.copyOfRange(12, 16))
        assertArrayEquals(asker, answer.copyOfRange(16, 20))
        assertEquals(53, u16(answer, 20))
        assertEquals(40000, u16(answer, 22))
        assertEquals(answer.size - 20, u16(answer, 24))
        return answer.copyOfRange(28, answer.size)
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun aRiskyDomainGetsTheBlockedAnswerAndIsLoggedCountedAndNotified() = runBlocking {
        routes["POST /check/url"] = json("""{"domain":"x","risk_score":95.0,"risk_level":"critical","threat_type":"phishing",
            "is_whitelisted":false,"explanation":{"short":"Imita a PayPal"},"sources":null}""")
        val service = Robolectric.setupService(EscudoVpnService::class.java)

        val a = dnsOf(service.handlePacket(queryPacket("paypa1-seguridad.com", 1))!!)
        // The blocked answer keeps the query ID 0x1234 and reports one answer record, whose
        // address is 0.0.0.0.
        assertEquals(0x1234, u16(a, 0))
        assertEquals(1, u16(a, 6))
        assertArrayEquals(ByteArray(4), a.copyOfRange(a.size - 4, a.size))
        assertEquals(1, app.preferences.threatsBlockedToday.first())
        assertEquals("Sitio bloqueado: paypa1-seguridad.com", notifications().single().extras.getString(Notification.EXTRA_TEXT))

        // With notifications turned off, the second block is still answered and logged but adds no
        // notification.
        app.preferences.setNotificationsEnabled(false)
        val aaaa = dnsOf(service.handlePacket(queryPacket("descargas-gratis.xyz", 28))!!)
        // For an AAAA query the record type sits 26 bytes from the end, followed by class, TTL,
        // length and a 16-byte all-zero address.
        assertEquals(28, u16(aaaa, aaaa.size - 26))
        assertArrayEquals(ByteArray(16), aaaa.copyOfRange(aaaa.size - 16, aaaa.size))
        assertEquals(1, notifications().size)

        val logged = mutableListOf<String>()
        // The log is read on its own thread, which is joined before the assertion, and rows come
        // back in insertion order by id.
        thread {
            app.database.openHelper.readableDatabase.query("SELECT domain FROM blocked_log ORDER BY id").use {
                while (it.moveToNext()) logged += it.getString(0)
            }
        }.join()
        assertEquals(listOf("paypa1-seguridad.com", "descargas-gratis.xyz"), logged)
    }

    @Test
    fun aSafeDomainGoesToTheUpstreamResolverAndItsAnswerComesBack() = runBlocking {
        routes["POST /check/url"] = json("""{"domain":"x","risk_score":3.0,"risk_level":"safe","threat_type":null,
            "is_whitelisted":true,"explanation":null,"sources":null}""")
        val resolver = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
        EscudoVpnService.upstreamDns = InetSocketAddress("127.0.0.1", resolver.localPort)
        var asked = ByteArray(0)
        val answer = byteArrayOf(0x12, 0x34, 0x81.toByte(), 0x80.toByte(), 1, 2, 3, 4)
        // Answers exactly one datagram, recording what was asked and replying to its sender with
        // fixed bytes.
        val fake = thread {
            val buffer = ByteArray(512)
            val packet = DatagramPacket(buffer, buffer.size).also { resolver.receive(it) }
            asked = buffer.copyOf(packet.length)
            resolver.send(DatagramPacket(answer, answer.size, packet.socketAddress))
        }
        val query = queryPacket("wikipedia.org", 1)
        val service = Robolectric.setupService(EscudoVpnService::class.java)

        assertArrayEquals(answer, dnsOf(service.handlePacket(query)!!))
        fake.join()
        resolver.close()
        // The resolver receives only the DNS payload, without the IP and UDP headers, and its
        // reply comes back wrapped but unchanged.
        assertArrayEquals(query.copyOfRange(28, query.size), asked)
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun startWithoutATunnelAndTheStopActionStopTheService() {
        val start = Intent(app, EscudoVpnService::class.java)
        val stop = Intent(start).setAction(EscudoVpnService.ACTION_STOP)
        for (intent in listOf(start, stop)) {
            // Both a plain start with no tunnel and an ACTION_STOP intent end with the service
            // stopping itself and removing its notification.
            val service = shadowOf(Robolectric.buildService(EscudoVpnService::class.java, intent).create().startCommand(0, 1).get())
            assertTrue(service.isStoppedBySelf)
            assertTrue(service.notificationShouldRemoved)
        }
    }

    @Test
    fun bootStartsProtectionOnlyWhenAutoStartAndProtectionAreOn() {
        ShadowVpnService.setPrepareResult(null)
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        runBlocking { app.preferences.setAutoStart(true) }
        BootReceiver().onReceive(app, boot)
        // Auto-start alone is not enough: protection must also be stored as on before boot starts
        // the service.
        assertNull(shadowOf(app).nextStartedService)

        runBlocking { app.preferences.setProtectionEnabled(true) }
        BootReceiver().onReceive(app, boot)
        assertEquals(EscudoVpnService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
