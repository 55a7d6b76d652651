package app.net.socks;

import dns.DnsWire;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;

public final class MappedDnsLookup implements kotlin.jvm.functions.Function1 {
    public final byte[] query;
    /**
     * Reused as the receive buffer; DatagramSocket.receive truncates any reply longer than it.
     */
    public final byte[] response;
    public final int expectedId;

    public MappedDnsLookup(byte[] query, byte[] response, int expectedId) {
        this.query = query;
        this.response = response;
        this.expectedId = expectedId;
    }

    @Override
    public final Object invoke(Object argument) {
        try {
            DatagramSocket socket = (DatagramSocket) argument;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(socket, "socket");
            // receive waits at most 5000 ms, after which a SocketTimeoutException propagates.
            socket.setSoTimeout(5000);
            // Connecting makes the socket accept datagrams only from this address and port.
            socket.connect(InetAddress.getByName("198.18.0.2"), 53);
            byte[] query = this.query;
            socket.send(new DatagramPacket(query, query.length));
            byte[] response = this.response;
            DatagramPacket packet = new DatagramPacket(response, response.length);
            socket.receive(packet);
            // Only the first length bytes are valid, so every bounds check below compares against
            // length rather than the buffer size.
            int length = packet.getLength();
            Inet4Address candidate = null;
            // The question section starts right after the 12-byte header.
            int offset = 12;
            if (12 <= length && length <= response.length) {
                int id = DnsWire.readUInt16(0, response);
                int flags = DnsWire.readUInt16(2, response);
                int questionCount = DnsWire.readUInt16(4, response);
                int answerCount = DnsWire.readUInt16(6, response);
                // Only a response to this query (QR bit set) without an error code
                if (id == expectedId && (0x8000 & flags) != 0 && (flags & 0xf) == 0) {
                    // Questions are skipped one at a time; if skipName returns null or a question
                    // runs past length, the scan stops and candidate stays null.
                    int question = 0;
                    while (true) {
                        if (question >= questionCount) {
                            for (int answer = 0; answer < answerCount; answer++) {
                                Integer nameEnd = DnsWire.skipName(response, length, offset);
                                if (nameEnd == null) {
                                    break;
                                }
                                int recordStart = nameEnd;
                                // After the name come fixed fields TYPE (2 bytes), CLASS (2), TTL
                                // (4) and RDLENGTH (2), so RDATA starts 10 bytes later.
                                int dataStart = recordStart + 10;
                                if (dataStart > length) {
                                    break;
                                }
                                int type = DnsWire.readUInt16(recordStart, response);
                                int recordClass = DnsWire.readUInt16(recordStart + 2, response);
                                int dataLength = DnsWire.readUInt16(recordStart + 8, response);
                                // offset moves past RDATA for every record, so records that don't
                                // match are skipped; a record that overruns length stops the scan.
                                offset = dataStart + dataLength;
                                if (offset > length) {
                                    break;
                                }
                                // A record of class IN with a four byte address
                                if (type == 1 && recordClass == 1 && dataLength == 4) {
                                    // recordStart + 14 equals dataStart + 4, the end of the
                                    // address: for a name ending at 40, the copy takes bytes 50 to
                                    // 53.
                                    recordStart += 14;
                                    InetAddress byAddress = InetAddress.getByAddress(kotlin.collections.ArraysKt.copyOfRange(response, dataStart, recordStart));
                                    Inet4Address address;
                                    if (byAddress instanceof Inet4Address) {
                                        address = (Inet4Address) byAddress;
                                    } else {
                                        address = null;
                                    }
                                    // Mapped addresses come from 240.0.0.0/4
                                    if (address != null && (address.getAddress()[0] & 0xf0) == 240) {
                                        // The first octet masked with 0xf0 equals 240 for any
                                        // value from 240 to 255. The first matching record wins,
                                        // and an A record outside that range is passed over.
                                        candidate = address;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        Integer nameEnd = DnsWire.skipName(response, length, offset);
                        if (nameEnd == null) {
                            break;
                        }
                        // Skip QTYPE and QCLASS
                        offset = nameEnd.intValue() + 4;
                        if (offset > length) {
                            break;
                        }
                        question++;
                    }
                }
            }
            // Reached with null after a bad header, a truncated section or no mapped A record.
            if (candidate == null) {
                throw new IllegalStateException("HEV mapped DNS did not return a synthetic IPv4 address");
            }
            return candidate;
        } catch (Throwable e) {
            // IOException from connect, send or receive leaves as is, without wrapping, even
            // though invoke declares none.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
