package app.proxy;

import java.net.URI;
import java.util.List;

public abstract class ClientPreferenceKeys {
    static {
        new l1.d_2("host_port");
        new l1.d_2("host_max_clients");
        new l1.d_2("ip_check_endpoint");
        new l1.d_2("host_performance");
    }

    /**
     * These strings are the stored key names; renaming one loses values saved under the old name.
     */
    public static final l1.d_2 routingModeKey = new l1.d_2("client_routing_mode");
    public static final l1.d_2 selectedPackagesKey = new l1.d_2("client_selected_packages");
    public static final l1.d_2 disconnectBehaviorKey = new l1.d_2("client_disconnect_behavior");
    public static final l1.d_2 automaticMtuKey = new l1.d_2("client_automatic_mtu");
    public static final l1.d_2 manualMtuKey = new l1.d_2("client_manual_mtu");
    public static final l1.d_2 performanceKey = new l1.d_2("client_performance");
    public static final l1.d_2 reconnectKey = new l1.d_2("client_reconnect");
    public static final l1.d_2 dnsModeKey = new l1.d_2("client_dns_mode");
    public static final l1.d_2 dnsResolversKey = new l1.d_2("client_dns_resolvers_v1");

    // Accepts 1..4 resolvers; each must be non-blank, at most 2048 chars, free of control characters
    // and must not carry user info or a query.
    public static boolean isValidDnsResolverList(List list) {
        int size = list.size();
        boolean valid = false;
        // The size must be 1 to 4, so an empty list fails.
        if (1 <= size && size < 5) {
            if (!list.isEmpty()) {
                for (String s : (List<String>) list) {
                    if (!P2.m_2.u0(s) && s.length() <= 2048) {
                        for (int i = 0; i < s.length(); i++) {
                            char charAt = s.charAt(i);
                            // Any control character fails the list. This also keeps newlines out
                            // of the newline-joined form written on save.
                            if (Character.isISOControl(charAt) || l0.c_2.K(charAt)) {
                                return valid;
                            }
                        }
                        Object o;
                        try {
                            o = new URI(s = !P2.m_2.l0(s, "://", false) ? "udp://" + s : s);
                        } catch (Throwable e) {
                            o = t2.a.b(e);
                        }
                        if (o instanceof t2.k_2) {
                            o = null;
                        }
                        URI uri = (URI) o;
                        // An entry that does not parse as a URI still passes. Parsed entries fail
                        // only on user info or a query.
                        if (uri == null || uri.getRawUserInfo() == null && uri.getRawQuery() == null) {
                            continue;
                        }
                    }
                    return valid;
                }
            }
            valid = true;
        }
        return valid;
    }
}
