/*
 * The two actions a network policy can take: block, or restore the network.
 */
package app.pairing;

public enum NetworkPolicyAction {
    BLOCK,
    RESTORE_NETWORK
}
