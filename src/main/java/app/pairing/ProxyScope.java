/*
 * Four-value enum; declaration order fixes each constant's ordinal.
 */
package app.pairing;

public enum ProxyScope {
    ALL_APPLICATIONS,
    SELECTED_APPLICATIONS,
    EXCLUDED_APPLICATIONS,
    DNS_ONLY
}
