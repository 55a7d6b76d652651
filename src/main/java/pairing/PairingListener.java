/*
 * Single-method callback that receives a PairingStep value whenever the step changes.
 */
package pairing;

public interface PairingListener {
    void onStepChanged(PairingStep pairingStep);
}
