package app.belsanix.vpn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DnsPacketTest {

    private val header = byteArrayOf(0x12, 0x34, 0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0)
    private val question = byteArrayOf(3, 'w'.code.toByte(), 'w'.code.toByte(), 'w'.code.toByte(),
        2, 'a'.code.toByte(), 'r'.code.toByte(), 0, 0, 28, 0, 1)

    @Test
    fun readsTheDomainAndTypeOfAQuery() {
        assertEquals("www.ar", DnsPacket.extractDomain(header + question))
        assertEquals(28, DnsPacket.getQueryType(header + question))
    }

    @Test
    fun shortTruncatedAndResponsePacketsGiveNoDomain() {
        // Eleven bytes are fewer than a whole header, so neither a domain nor a type is read.
        assertNull(DnsPacket.extractDomain(header.copyOf(11)))
        assertNull(DnsPacket.getQueryType(header.copyOf(11)))
        assertNull(DnsPacket.extractDomain(header + question.copyOf(3)))
        // Setting the first flags byte to 0x81 sets the response bit, and such packets are
        // rejected.
        val response = header.copyOf().also { it[2] = 0x81.toByte() }
        assertNull(DnsPacket.extractDomain(response + question))
        // A zero in byte 5 means no questions are announced, so the question that follows is
        // ignored.
        val noQuestion = header.copyOf().also { it[5] = 0 }
        assertNull(DnsPacket.extractDomain(noQuestion + question))
    }
}
