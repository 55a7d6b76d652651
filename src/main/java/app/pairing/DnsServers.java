/*
 * Chooses a pair of public DNS resolver addresses for a DnsMode: DNS-over-HTTPS URLs, TCP
 * endpoints or UDP endpoints, each held in a fixed two-element list.
 */
package app.pairing;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class DnsServers {
    public static final List DOH_SERVERS = CollectionsKt.listOf(new String[]{"https://cloudflare-dns.com/dns-query", "https://dns.quad9.net/dns-query"});
    public static final List TCP_SERVERS = CollectionsKt.listOf(new String[]{"tcp://1.1.1.1:53", "tcp://9.9.9.9:53"});
    public static final List UDP_SERVERS = CollectionsKt.listOf(new String[]{"udp://1.1.1.1:53", "udp://9.9.9.9:53"});

    /**
     * Branches on the ordinal, so the result depends on DnsMode's declaration order: 0 (AUTOMATIC)
     * and 3 (DOH) give DOH_SERVERS, 1 and 2 give UDP_SERVERS and 4 gives TCP_SERVERS. A null mode
     * throws NullPointerException at ordinal().
     */
    public static final List serversFor(DnsMode dnsMode) {
        int ordinal = dnsMode.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1 || ordinal == 2) {
                return UDP_SERVERS;
            }
            if (ordinal != 3) {
                if (ordinal != 4) {
                    // Reached only by an ordinal above 4, which needs a sixth DnsMode constant.
                    throw new NoWhenBranchMatchedException();
                }
                return TCP_SERVERS;
            }
        }
        return DOH_SERVERS;
    }
}
