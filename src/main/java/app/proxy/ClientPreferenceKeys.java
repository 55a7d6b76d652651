/*
 * Holds the DataStore preference keys for the client settings and the check that decides whether a
 * list of DNS resolver strings may be saved. The code that writes settings uses these keys. It
 * stores enums by name and stores the package and resolver lists as newline-joined strings.
 */
package app.proxy;

import androidx.datastore.preferences.core.Preferences;

import java.net.URI;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public abstract class ClientPreferenceKeys {
    static {
        new Preferences.Key("host_port");
        new Preferences.Key("host_max_clients");
        new Preferences.Key("ip_check_endpoint");
        new Preferences.Key("host_performance");
    }

    /**
     * Enum-valued settings are stored under these String keys as the constant's name, so renaming
     * a constant changes what gets written.
     */
    public static final Preferences.Key<String> routingModeKey = new Preferences.Key<>("client_routing_mode");
    public static final Preferences.Key<String> selectedPackagesKey = new Preferences.Key<>("client_selected_packages");
    public static final Preferences.Key<String> disconnectBehaviorKey = new Preferences.Key<>("client_disconnect_behavior");
    public static final Preferences.Key<Boolean> automaticMtuKey = new Preferences.Key<>("client_automatic_mtu");
    public static final Preferences.Key<Integer> manualMtuKey = new Preferences.Key<>("client_manual_mtu");
    public static final Preferences.Key<String> performanceKey = new Preferences.Key<>("client_performance");
    public static final Preferences.Key<Boolean> reconnectKey = new Preferences.Key<>("client_reconnect");
    public static final Preferences.Key<String> dnsModeKey = new Preferences.Key<>("client_dns_mode");
    public static final Preferences.Key<String> dnsResolversKey = new Preferences.Key<>("client_dns_resolvers_v1");

    // Accepts 1..4 resolvers; each must be non-blank, at most 2048 chars, free of control characters
    // and must not carry user info or a query.
    public static boolean isValidDnsResolverList(List list) {
        int size = list.size();
        boolean valid = false;
        if (1 <= size && size < 5) {
            if (!list.isEmpty()) {
                // A blank or over-long entry skips the inner block and reaches the return false
                // below. An entry that passes the character scan goes on to URI parsing.
                for (String s : (List<String>) list) {
                    if (!StringsKt.isBlank(s) && s.length() <= 2048) {
                        for (int i = 0; i < s.length(); i++) {
                            char charAt = s.charAt(i);
                            if (Character.isISOControl(charAt) || CharsKt.isWhitespace(charAt)) {
                                return valid;
                            }
                        }
                        Object o;
                        try {
                            o = new URI(s = !StringsKt.contains(s, "://", false) ? "udp://" + s : s);
                        } catch (Throwable e) {
                            o = ResultKt.createFailure(e);
                        }
                        if (o instanceof Result.Failure) {
                            o = null;
                        }
                        URI uri = (URI) o;
                        if (uri == null || uri.getRawUserInfo() == null && uri.getRawQuery() == null) {
                            continue;
                        }
                    }
                    return valid;
                }
            }
            // Only reached once every entry has passed all the checks above.
            valid = true;
        }
        return valid;
    }
}
