/*
 * Exposes the single DeeNovaHeartbeatResponseSerializer instance as this type's serializer.
 */
package app.control;

import kotlinx.serialization.KSerializer;

public final class DeeNovaHeartbeatResponseCompanion {
    public final KSerializer serializer() {
        return DeeNovaHeartbeatResponseSerializer.INSTANCE;
    }
}
