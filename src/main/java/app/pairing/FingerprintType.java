/*
 * Names the two ways a pinned TLS fingerprint can be computed. It also holds a Lazy in PUBLICATION
 * mode that produces the enum's serializer.
 */
package app.pairing;

import app.main.DefaultValueProvider;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public enum FingerprintType {
    CERTIFICATE_SHA256,
    SPKI_SHA256;

    public static final FingerprintTypeCompanion Companion = new FingerprintTypeCompanion();
    // Lazily created serializer for this enum
    public static final Object serializerDelegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new DefaultValueProvider(17));
}
