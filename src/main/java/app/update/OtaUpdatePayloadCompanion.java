/*
 * Exposes the single `OtaUpdatePayloadSerializer` instance as this payload's serializer.
 */
package app.update;

import kotlinx.serialization.KSerializer;

public final class OtaUpdatePayloadCompanion {
    public final KSerializer serializer() {
        return OtaUpdatePayloadSerializer.INSTANCE;
    }
}
