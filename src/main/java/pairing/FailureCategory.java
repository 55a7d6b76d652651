/*
 * Five categories for classifying pairing failures: security, timeout, authentication, protocol
 * and network.
 */
package pairing;

public enum FailureCategory {
    SECURITY,
    TIMEOUT,
    AUTHENTICATION,
    PROTOCOL,
    NETWORK
}
