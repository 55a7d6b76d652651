/*
 * Returns the one shared serializer instance for PublicControlResponse values.
 */
package app.control;

import kotlinx.serialization.KSerializer;

public final class PublicControlResponseCompanion {
    public final KSerializer serializer() {
        return PublicControlResponseSerializer.INSTANCE;
    }
}
