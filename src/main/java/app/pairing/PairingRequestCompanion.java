package app.pairing;

import kotlinx.serialization.KSerializer;
public final class PairingRequestCompanion {
    public final KSerializer serializer() {
        return PairingRequestSerializer.INSTANCE;
    }
}
