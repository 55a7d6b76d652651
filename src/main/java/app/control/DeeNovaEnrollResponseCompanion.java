/*
 * Exposes the single DeeNovaEnrollResponseSerializer instance as this type's serializer.
 */
package app.control;

import kotlinx.serialization.KSerializer;

public final class DeeNovaEnrollResponseCompanion {
    public final KSerializer serializer() {
        return DeeNovaEnrollResponseSerializer.INSTANCE;
    }
}
