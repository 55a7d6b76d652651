/*
 * The closed set of server answers to a pairing request: accepted or rejected.
 */
package app.pairing;

public sealed interface PairingResponse permits PairingAccepted, PairingRejected {
}
