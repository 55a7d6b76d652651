/*
 * Checks the tunnel's mapped DNS and TCP path end to end. It builds an A-record query for a fixed
 * host, sends it through MappedDnsLookup to get a synthetic address, then opens a TCP connection
 * to that address on port 443 and returns the address. Each socket sits in activeSockets only
 * while in use and is closed in a finally block, with close errors ignored. Lookup and connect
 * failures propagate to the caller.
 */
package app.net.socks;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class DnsProbe {
    public static final SecureRandom random = new SecureRandom();
    /**
     * Holds the DatagramSocket during the lookup and then the Socket during the connect, so its
     * elements are of mixed socket types.
     */
    public static final Set activeSockets = Collections.synchronizedSet(new LinkedHashSet());

    public static Inet4Address probe() throws IOException {
        Set sockets = activeSockets;
        // nextInt(65536) gives 0 to 65535, which fits exactly in the two ID bytes written below.
        int queryId = random.nextInt(65536);
        if (queryId < 0 || queryId >= 65536) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Drops trailing dots and splits the host into labels, so "example.com" gives [example,
        // com]; an empty label or one over 63 characters jumps to the IllegalArgumentException at
        // the end.
        List labels = kotlin.text.StringsKt.split(kotlin.text.StringsKt.trimEnd("example.com", new char[]{'.'}), new char[]{'.'}, false, 0);
        validLabels: {
            if (!labels.isEmpty()) {
                if (!labels.isEmpty()) {
                    for (String label : (List<String>) labels) {
                        if (label.length() > 0 && label.length() <= 63) {
                            continue;
                        }
                        break validLabels;
                    }
                }
                ArrayList encodedLabels = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(labels, 10));
                for (String label : (List<String>) labels) {
                    byte[] bytes = label.getBytes(kotlin.text.Charsets.UTF_8);
                    // A non-ASCII character encodes to more than one UTF-8 byte, so the byte count
                    // and the character count differ.
                    if (bytes.length != label.length()) {
                        throw new IllegalArgumentException("DNS diagnostic host must be ASCII");
                    }
                    encodedLabels.add(bytes);
                }
                // Each label costs its length plus one length byte: for example.com that is 8 + 4
                // = 12, and adding the fixed 17 gives a 29-byte query.
                int size = 0;
                for (Object encoded : encodedLabels) {
                    size += ((byte[]) encoded).length + 1;
                }
                // Header, root label, QTYPE and QCLASS
                size += 17;
                // Rejects any query larger than 255 bytes before allocating it.
                if (size > 255) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                byte[] query = new byte[size];
                // Header: ID, recursion desired, one question
                query[0] = (byte) (queryId >>> 8);
                query[1] = (byte) queryId;
                query[2] = 1;
                query[5] = 1;
                // Bytes 3-4 and 6-11 stay zero from allocation, so the answer, authority and
                // additional counts are 0. Labels start after the 12-byte header, each written as
                // a length byte followed by its bytes.
                int position = 12;
                for (Object encoded : encodedLabels) {
                    byte[] label = (byte[]) encoded;
                    int labelStart = position + 1;
                    query[position] = (byte) label.length;
                    System.arraycopy(label, 0, query, labelStart, label.length);
                    position = label.length + labelStart;
                }
                // For example.com, position is 24 here, so the root label takes byte 24 and QTYPE
                // and QCLASS fill bytes 25-28, the last of the 29.
                query[position] = 0;
                // QTYPE A, QCLASS IN
                query[position + 1] = 0;
                query[position + 2] = 1;
                query[position + 3] = 0;
                query[position + 4] = 1;
                // Receive buffer for the reply; MappedDnsLookup only parses the bytes actually
                // received.
                byte[] response = new byte[1024];
                Closeable udpSocket = new DatagramSocket();
                kotlin.jvm.functions.Function1 lookup = new MappedDnsLookup(query, response, queryId);
                Collection tracked = (Collection) sockets;
                // The socket is listed in activeSockets only between this add and the remove in
                // the finally block.
                tracked.add(udpSocket);
                Object result;
                try {
                    result = lookup.invoke(udpSocket);
                } finally {
                    tracked.remove(udpSocket);
                    try {
                        udpSocket.close();
                    } catch (Throwable e) {
                        // createFailure only wraps the error in a result that is discarded, so a
                        // close failure is ignored and does not replace the lookup's result or
                        // exception.
                        kotlin.ResultKt.createFailure(e);
                    }
                }
                // Never null here: the lookup either returns an Inet4Address or throws.
                Inet4Address address = (Inet4Address) result;
                Socket socket = new Socket();
                Collection trackedTcp = (Collection) sockets;
                trackedTcp.add(socket);
                try {
                    // Uses port 443 with an 8000 ms connect timeout; a refused or timed-out
                    // connect throws an IOException after cleanup, and then no address is
                    // returned.
                    socket.connect(new InetSocketAddress(address, 443), 8000);
                } finally {
                    trackedTcp.remove(socket);
                    try {
                        socket.close();
                    } catch (Throwable e) {
                        kotlin.ResultKt.createFailure(e);
                    }
                }
                return address;
            }
        }
        // Reached when the host yields no labels or a label is empty or longer than 63 characters.
        throw new IllegalArgumentException("Failed requirement.");
    }
}
