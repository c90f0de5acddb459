/*
 * Reads a DNS query's first question name and its QTYPE, and builds a one-answer response that
 * points the name at an all-zero address. All parsing works on raw bytes with the 12-byte header
 * at the front, and the question starts right after it at offset 12. extractDomain and
 * getQueryType each parse the packet on their own, without shared state. buildBlockedResponse
 * calls getQueryType to choose between a 16-byte AAAA answer and a 4-byte A answer.
 */
package app.belsanix.vpn

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Parses raw DNS packet bytes to extract the domain name from A/AAAA queries.
 * Supports both IPv4 and IPv6 DNS records.
 */
object DnsPacket {

    /**
     * Extract domain name from a DNS query payload.
     * Works for A (type 1), AAAA (type 28), and other record types.
     * Returns null if the packet is unparseable or not a query.
     */
    fun extractDomain(packet: ByteArray): String? {
        // A DNS header is 12 bytes, so anything shorter has no question section to read.
        if (packet.size < 12) return null

        // ByteBuffer reads big-endian by default, which matches network byte order; each short
        // read moves the position forward 2 bytes.
        val buf = ByteBuffer.wrap(packet)

        // Skip transaction ID (2 bytes)
        buf.short

        // Flags: QR should be 0 for queries
        val flags = buf.short.toInt() and 0xFFFF
        // QR is the top bit of the flags word: 0x0100 gives 0 and is parsed, while 0x8180 gives 1
        // and is rejected.
        val qr = (flags shr 15) and 0x1
        if (qr != 0) return null // This is a response, not a query

        // Question count
        val qdCount = buf.short.toInt() and 0xFFFF
        // With no questions there is no name to read.
        if (qdCount < 1) return null

        // Skip answer, authority, additional counts
        buf.short // ANCOUNT
        buf.short // NSCOUNT
        // After six 2-byte reads the position is 12, the first byte of the question name.
        buf.short // ARCOUNT

        // Parse domain name from first question
        return parseDomainName(buf)
    }

    /**
     * Parse a DNS domain name from the current buffer position.
     * Supports DNS compression labels.
     */
    private fun parseDomainName(buf: ByteBuffer): String? {
        val parts = mutableListOf<String>()

        while (buf.hasRemaining()) {
            val len = buf.get().toInt() and 0xFF

            if (len == 0) break // Root label — end of name

            // When the top two bits are set, the byte and the one after it form a pointer, and the
            // pointer is not followed. Only the labels read before it are kept, so a name made
            // only of a pointer returns null.
            if ((len and 0xC0) == 0xC0) {
                // Compression pointer — skip next byte
                if (!buf.hasRemaining()) return null
                buf.get()
                break
            }

            // A label whose length runs past the end of the buffer makes the whole name
            // unparseable.
            if (buf.remaining() < len) return null

            val bytes = ByteArray(len)
            buf.get(bytes)
            parts.add(String(bytes, Charsets.US_ASCII))
        }

        return if (parts.isNotEmpty()) parts.joinToString(".") else null
    }

    /**
     * Get the query type from a DNS packet.
     * Returns: 1=A, 28=AAAA, etc.
     */
    fun getQueryType(packet: ByteArray): Int? {
        if (packet.size < 12) return null

        val buf = ByteBuffer.wrap(packet)
        // This skips the header without checking QR or QDCOUNT, so a response packet also yields a
        // type.
        buf.position(12) // skip header

        // Skip domain name
        while (buf.hasRemaining()) {
            val len = buf.get().toInt() and 0xFF
            if (len == 0) break
            // A pointer ends the name after two bytes in total.
            if ((len and 0xC0) == 0xC0) {
                buf.get()
                break
            }
            if (buf.remaining() < len) return null
            // Jumps over the label text, since only its length matters here.
            buf.position(buf.position() + len)
        }

        // QTYPE is the first 2 bytes after the name; for example, 0x00 0x1C gives 28. QCLASS is
        // not read.
        if (buf.remaining() < 2) return null
        return buf.short.toInt() and 0xFFFF
    }

    /**
     * Build a DNS response that returns a blocked address (:: for AAAA queries,
     * 0.0.0.0 for all other types).
     */
    fun buildBlockedResponse(query: ByteArray): ByteArray {
        // When the type can't be read, it falls back to 1, so an A answer is built. The query must
        // still hold at least 2 bytes for the transaction ID copy below.
        val qtype = getQueryType(query) ?: 1
        val out = ByteArrayOutputStream()

        // Copy transaction ID from query
        out.write(query, 0, 2)

        // Flags: QR=1 (response), RD=1, RA=1, RCODE=0 (no error)
        out.write(0x85) // 10000101
        // 0x85 sets the QR, AA and RD bits; 0x80 sets RA and leaves RCODE at 0.
        out.write(0x80) // 10000000

        // QDCOUNT=1
        out.write(0x00); out.write(0x01)
        // ANCOUNT=1
        out.write(0x00); out.write(0x01)
        // NSCOUNT=0
        out.write(0x00); out.write(0x00)
        // ARCOUNT=0
        out.write(0x00); out.write(0x00)

        // Copy the question section from query (from byte 12 to end of question)
        var qOffset = 12
        // Walks the labels by their length bytes until it passes the zero byte. For 1 a 2 b c 0 at
        // offsets 12 to 17, qOffset ends at 18, then becomes 22 after QTYPE and QCLASS, so 10
        // bytes are copied.
        while (qOffset < query.size) {
            val len = query[qOffset].toInt() and 0xFF
            if (len == 0) { qOffset++; break }
            qOffset += len + 1
        }
        qOffset += 4 // QTYPE + QCLASS
        out.write(query, 12, qOffset - 12)

        // Answer section: respond appropriately based on query type
        // Name pointer to question (offset 0x0C)
        out.write(0xC0)
        // The response header is also 12 bytes, so offset 0x0C points at the copied question name.
        out.write(0x0C)

        // Only type 28 gets an AAAA answer; every other type, including the fallback, gets an A
        // answer.
        if (qtype == 28) {
            // AAAA record → return :: (all zeros)
            out.write(0x00); out.write(0x1C) // TYPE = AAAA (28)
            // The TTL bytes 0x00 0x00 0x00 0x3C encode 60 seconds.
            out.write(0x00); out.write(0x01) // CLASS = IN
            // TTL = 60 seconds
            out.write(0x00); out.write(0x00); out.write(0x00); out.write(0x3C)
            // RDLENGTH = 16 bytes (128-bit)
            out.write(0x00); out.write(0x10)
            // RDATA = :: (all zeros)
            repeat(16) { out.write(0x00) }
        } else {
            // A record → return 0.0.0.0
            out.write(0x00); out.write(0x01) // TYPE = A (1)
            out.write(0x00); out.write(0x01) // CLASS = IN
            // TTL = 60 seconds
            out.write(0x00); out.write(0x00); out.write(0x00); out.write(0x3C)
            // RDLENGTH = 4 bytes
            out.write(0x00); out.write(0x04)
            // RDATA = 0.0.0.0
            out.write(0x00); out.write(0x00); out.write(0x00); out.write(0x00)
        }

        return out.toByteArray()
    }
}
