/*
 * Returns the single PairingProfileSerializer instance, which the parser uses to decode JSON
 * objects.
 */
package app.pairing;

import kotlinx.serialization.KSerializer;
public final class PairingProfileCompanion {
    public final KSerializer serializer() {
        return PairingProfileSerializer.INSTANCE;
    }
}
