/*
 * Hands callers the shared PairingResponseSerializer instance for PairingResponse2.
 */
package app.pairing;

import kotlinx.serialization.KSerializer;
public final class PairingResponseCompanion {

    public final KSerializer serializer() {
        return PairingResponseSerializer.INSTANCE;
    }
}
