/*
 * Two routing scopes, held by ClientVpnRoutingPolicy and compared there by identity.
 */
package app.vpn.client;

public enum ApplicationScope {
    CONFIGURED_APPS,
    CLIENT_DIAGNOSTIC_ONLY,
}
