/*
 * Hands out the single PairedHostProfileSerializer instance for PairedHostProfile.
 */
package app.pairing;

import kotlinx.serialization.KSerializer;

public final class PairedHostProfileCompanion {
    public final KSerializer serializer() {
        return PairedHostProfileSerializer.INSTANCE;
    }
}
