/*
 * Steps in setting up the pinned host connection, in order from protected socket creation to
 * certificate fingerprint verification.
 */
package pairing;

public enum PairingStep {
    PROTECTED_SOCKET_CREATED,
    HOST_TCP_CONNECTED,
    TLS_CLIENT_HELLO_STARTED,
    TLS_HANDSHAKE_COMPLETED,
    CERTIFICATE_FINGERPRINT_VERIFIED
}
