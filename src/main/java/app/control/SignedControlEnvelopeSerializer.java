/*
 * Converts SignedControlEnvelope to and from kotlinx.serialization formats, such as the Json used
 * by ControlManager. One static descriptor lists the three required elements in index order, and
 * serialize writes them in that order. deserialize accepts them in any order and records which
 * ones arrived in a bit mask that the envelope constructor checks.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

public final class SignedControlEnvelopeSerializer implements GeneratedSerializer {
    public static final SignedControlEnvelopeSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        SignedControlEnvelopeSerializer signedControlEnvelopeSerializer = new SignedControlEnvelopeSerializer();
        INSTANCE = signedControlEnvelopeSerializer;
        // The element order fixes the indices 0, 1 and 2 that serialize and deserialize use;
        // reordering the elements would change which field each index means.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.lanbeno.core.common.control.SignedControlEnvelope", signedControlEnvelopeSerializer, 3);
        // false marks each element as not optional, so none of them has a default.
        pluginGeneratedSerialDescriptor.addElement("schema", false);
        pluginGeneratedSerialDescriptor.addElement("payload", false);
        pluginGeneratedSerialDescriptor.addElement("signature", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // b3.KSerializer
    public final void serialize(Encoder encoder, Object value) {
        SignedControlEnvelope envelope = (SignedControlEnvelope) value;
        Intrinsics.checkNotNullParameter(envelope, "value");
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder output = encoder.beginStructure(serialDescriptor);
        // All three fields are written every time, even when a string is empty.
        output.encodeIntElement(serialDescriptor, 0, envelope.schema);
        output.encodeStringElement(serialDescriptor, 1, envelope.payload);
        output.encodeStringElement(serialDescriptor, 2, envelope.signature);
        output.endStructure(serialDescriptor);
    }

    @Override // b3.KSerializer
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
        String payload = null;
        String signature = null;
        int schema = 0;
        // seen collects one bit per decoded element; fields that are never read keep null or 0,
        // and the constructor's mask check catches them.
        int seen = 0;
        boolean reading = true;
        while (reading) {
            int index = compositeDecoder.decodeElementIndex(serialDescriptor);
            // -1 is the decoder's end-of-structure signal; any other index besides 0, 1 and 2
            // throws UnknownFieldException.
            if (index != -1) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            throw new UnknownFieldException(index);
                        }
                        signature = compositeDecoder.decodeStringElement(serialDescriptor, 2);
                        seen |= 4;
                    } else {
                        payload = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                        seen |= 2;
                    }
                } else {
                    schema = compositeDecoder.decodeIntElement(serialDescriptor, 0);
                    seen |= 1;
                }
            } else {
                reading = false;
            }
        }
        // endStructure must follow the last element read, before the object is built.
        compositeDecoder.endStructure(serialDescriptor);
        return new SignedControlEnvelope(seen, schema, payload, signature);
    }

    @Override // f3.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        KSerializer[] serializers = new KSerializer[3];
        serializers[0] = IntSerializer.INSTANCE;
        serializers[2] = serializers[1] = StringSerializer.INSTANCE;
        return serializers;
    }

    @Override // b3.KSerializer
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }
}
