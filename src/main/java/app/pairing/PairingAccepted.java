/*
 * A successful pairing response: the server's proof bytes plus the encrypted payload, as read by
 * PairingStreams.readResponse.
 */
package app.pairing;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class PairingAccepted implements PairingResponse {
    public final EncryptedPayload encryptedPayload;
    public final byte[] serverProof;

    /**
     * When built by readResponse, serverProof holds 1 to 64 bytes, and the payload holds a 12-byte
     * nonce and 1 to 4112 bytes of ciphertext.
     */
    public PairingAccepted(byte[] serverProof, EncryptedPayload encryptedPayload) {
        this.serverProof = serverProof;
        this.encryptedPayload = encryptedPayload;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PairingAccepted)) {
            return false;
        }
        PairingAccepted pairingAccepted = (PairingAccepted) obj;
        if (!Intrinsics.areEqual(this.serverProof, pairingAccepted.serverProof)) {
            return false;
        }
        return Intrinsics.areEqual(this.encryptedPayload, pairingAccepted.encryptedPayload);
    }

    @Override
    public final int hashCode() {
        // Computes 31 * the hash of the proof contents, plus the payload's own hash. A null
        // payload throws NullPointerException here.
        return this.encryptedPayload.hashCode() + (Arrays.hashCode(this.serverProof) * 31);
    }

    @Override
    public final String toString() {
        return "Accepted(serverProof=" + Arrays.toString(this.serverProof) + ", encryptedPayload=" + this.encryptedPayload + ")";
    }
}
