/*
 * Carries a signed control policy as a schema number, a payload string and a signature string. The
 * same form is cached in preferences and returned by the service, and EnvelopeVerifier turns it
 * into a payload.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.internal.PluginExceptionsKt;

public final class SignedControlEnvelope {
    public static final SignedControlEnvelopeCompanion Companion = new SignedControlEnvelopeCompanion();
    public final int schema;
    public final String payload;
    public final String signature;

    /**
     * Each field has its own bit in seen: 1 for schema, 2 for payload, 4 for signature. A seen of
     * 3, with no signature, fails the mask 7 check and throws.
     */
    public SignedControlEnvelope(int seen, int schema, String payload, String signature) {
        // every required field must have been decoded
        if (7 != (seen & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 7, SignedControlEnvelopeSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.schema = schema;
        this.payload = payload;
        this.signature = signature;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SignedControlEnvelope)) {
            return false;
        }
        SignedControlEnvelope signedControlEnvelope = (SignedControlEnvelope) obj;
        return this.schema == signedControlEnvelope.schema && Intrinsics.areEqual(this.payload, signedControlEnvelope.payload) && Intrinsics.areEqual(this.signature, signedControlEnvelope.signature);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines the same three fields that equals compares.
        int hash = B.e_2.d(Integer.hashCode(this.schema) * 31, 31, this.payload);
        return this.signature.hashCode() + hash;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "SignedControlEnvelope(schema=" + this.schema + ", payload=" + this.payload + ", signature=" + this.signature + ")";
    }
}
