/*
 * The five DNS resolution modes that DnsServers turns into resolver lists.
 */
package app.pairing;

public enum DnsMode {
    AUTOMATIC,
    INTERNAL,
    CUSTOM,
    DOH,
    DIAGNOSTIC
}
