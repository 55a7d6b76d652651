/*
 * Returns the enum's serializer, which the shared Lazy creates on the first call.
 */
package app.pairing;

import kotlin.Lazy;
import kotlinx.serialization.KSerializer;

public final class FingerprintTypeCompanion {
    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) FingerprintType.serializerDelegate).getValue();
    }
}
