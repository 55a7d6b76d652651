package app.pairing;

import S2.r_2;
import u2.m_2;

import java.util.List;

public abstract class DnsServers {
    public static final List DOH_SERVERS = m_2.H0(new String[]{"https://cloudflare-dns.com/dns-query", "https://dns.quad9.net/dns-query"});
    public static final List TCP_SERVERS = m_2.H0(new String[]{"tcp://1.1.1.1:53", "tcp://9.9.9.9:53"});
    public static final List UDP_SERVERS = m_2.H0(new String[]{"udp://1.1.1.1:53", "udp://9.9.9.9:53"});

    /**
     * AUTOMATIC and DOH get the DoH servers, INTERNAL and CUSTOM get UDP, and DIAGNOSTIC gets TCP.
     * A null mode throws at ordinal().
     */
    public static final List serversFor(DnsMode dnsMode) {
        int ordinal = dnsMode.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1 || ordinal == 2) {
                return UDP_SERVERS;
            }
            if (ordinal != 3) {
                if (ordinal != 4) {
                    throw new r_2();
                }
                return TCP_SERVERS;
            }
        }
        return DOH_SERVERS;
    }
}
