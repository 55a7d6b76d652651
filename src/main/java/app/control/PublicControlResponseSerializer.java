/*
 * Converts PublicControlResponse values to and from kotlinx.serialization formats as a structure
 * with one required element, control. The content of control is handled entirely by
 * SignedControlEnvelopeSerializer. The descriptor is built once in the static block. serialize
 * writes the single element. deserialize loops until the decoder signals the end, records in seen
 * whether control appeared, and then calls the PublicControlResponse constructor.
 */
package app.control;

import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;

public final class PublicControlResponseSerializer implements GeneratedSerializer {
    public static final PublicControlResponseSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        // The instance is created first because the descriptor constructor receives a reference to
        // it.
        PublicControlResponseSerializer publicControlResponseSerializer = new PublicControlResponseSerializer();
        INSTANCE = publicControlResponseSerializer;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.lanbeno.core.common.control.DeeNovaPublicControlResponse", publicControlResponseSerializer, 1);
        // false marks control as required; its index 0 is the only index deserialize accepts.
        pluginGeneratedSerialDescriptor.addElement("control", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        PublicControlResponse publicControlResponse = (PublicControlResponse) obj;
        // A null value gets through the cast and is rejected here.
        Intrinsics.checkNotNullParameter(publicControlResponse, "value");
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder composite = encoder.beginStructure(serialDescriptor);
        // The nested envelope is written by its own serializer, inside this structure.
        composite.encodeSerializableElement(serialDescriptor, 0, SignedControlEnvelopeSerializer.INSTANCE, publicControlResponse.control);
        composite.endStructure(serialDescriptor);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder composite = decoder.beginStructure(serialDescriptor);
        SignedControlEnvelope deeNovaControl = null;
        boolean reading = true;
        int seen = 0;
        while (reading) {
            int index = composite.decodeElementIndex(serialDescriptor);
            // -1 means the decoder has no more elements.
            if (index == -1) {
                reading = false;
            } else {
                if (index != 0) {
                    // Any index other than 0 stops decoding with an error.
                    throw new UnknownFieldException(index);
                }
                // The decoded value is cast to SignedControlEnvelope. A repeated key gets the earlier
                // value passed in.
                deeNovaControl = (SignedControlEnvelope) composite.decodeSerializableElement(serialDescriptor, 0, SignedControlEnvelopeSerializer.INSTANCE, deeNovaControl);
                // seen stays 0 if control never appears. In that case the constructor throws a
                // missing-field error.
                seen = 1;
            }
        }
        composite.endStructure(serialDescriptor);
        return new PublicControlResponse(seen, deeNovaControl);
    }

    @Override
    public final KSerializer[] childSerializers() {
        // One entry, matching the single element at index 0.
        return new KSerializer[]{SignedControlEnvelopeSerializer.INSTANCE};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        // The type has no type parameters, so the shared empty array is returned.
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }
}
