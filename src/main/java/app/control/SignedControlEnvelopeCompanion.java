/*
 * Returns the shared serializer singleton for the envelope.
 */
package app.control;

import kotlinx.serialization.KSerializer;

public final class SignedControlEnvelopeCompanion {
    public final KSerializer serializer() {
        return SignedControlEnvelopeSerializer.INSTANCE;
    }
}
