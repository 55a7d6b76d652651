package app.control;

import H2.Intrinsics;

import b3.KSerializer;
import b3.UnknownFieldException;
import d3.SerialDescriptor;
import e3.CompositeDecoder;
import f3.GeneratedSerializer;
import f3.IntSerializer;
import f3.PluginGeneratedSerialDescriptor;
import f3.StringSerializer;

/**
 * Element order schema, payload, signature fixes indices 0, 1 and 2. serialize, deserialize and
 * childSerializers all rely on these indices.
 */
public final class SignedControlEnvelopeSerializer implements GeneratedSerializer {
    public static final SignedControlEnvelopeSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        SignedControlEnvelopeSerializer signedControlEnvelopeSerializer = new SignedControlEnvelopeSerializer();
        INSTANCE = signedControlEnvelopeSerializer;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.lanbeno.core.common.control.SignedControlEnvelope", signedControlEnvelopeSerializer, 3);
        // All three elements are added as non-optional, which matches the mask 7 that the envelope
        // constructor demands.
        pluginGeneratedSerialDescriptor.m("schema", false);
        pluginGeneratedSerialDescriptor.m("payload", false);
        pluginGeneratedSerialDescriptor.m("signature", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // b3.KSerializer
    public final void serialize(h3.t_2 encoder, Object value) {
        SignedControlEnvelope envelope = (SignedControlEnvelope) value;
        Intrinsics.e(envelope, "value");
        SerialDescriptor serialDescriptor = descriptor;
        h3.t_2 output = encoder.a(serialDescriptor);
        // Indices must match the descriptor order. Schema is written as an int, payload and
        // signature as strings.
        output.l(0, envelope.schema, serialDescriptor);
        output.u(serialDescriptor, 1, envelope.payload);
        output.u(serialDescriptor, 2, envelope.signature);
        output.v(serialDescriptor);
    }

    @Override // b3.KSerializer
    public final Object deserialize(e3.b_2 decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoder = decoder.n(serialDescriptor);
        String payload = null;
        String signature = null;
        int schema = 0;
        // Each decoded element sets one bit: schema 1, payload 2, signature 4. A complete object
        // gives 7, and a missing signature gives 3.
        int seen = 0;
        boolean reading = true;
        while (reading) {
            // -1 ends the object. Any index other than 0, 1 or 2 throws UnknownFieldException.
            int index = compositeDecoder.c(serialDescriptor);
            if (index != -1) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            throw new UnknownFieldException(index);
                        }
                        signature = compositeDecoder.d(serialDescriptor, 2);
                        seen |= 4;
                    } else {
                        payload = compositeDecoder.d(serialDescriptor, 1);
                        seen |= 2;
                    }
                } else {
                    schema = compositeDecoder.u(serialDescriptor, 0);
                    seen |= 1;
                }
            } else {
                reading = false;
            }
        }
        // The structure is closed before the constructor runs its check, so an incomplete object
        // fails only after its input has been consumed.
        compositeDecoder.i(serialDescriptor);
        return new SignedControlEnvelope(seen, schema, payload, signature);
    }

    @Override // f3.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        // Slot order must follow element indices: int for schema, string for payload and
        // signature.
        KSerializer[] serializers = new KSerializer[3];
        serializers[0] = IntSerializer.INSTANCE;
        serializers[2] = serializers[1] = StringSerializer.INSTANCE;
        return serializers;
    }

    @Override // b3.KSerializer
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
