package app.control;

import h3.t_2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

/**
 * Serializer for PublicControlResponse. It has a single required element, control.
 */
public final class PublicControlResponseSerializer implements GeneratedSerializer {
    public static final PublicControlResponseSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        PublicControlResponseSerializer publicControlResponseSerializer = new PublicControlResponseSerializer();
        INSTANCE = publicControlResponseSerializer;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.lanbeno.core.common.control.DeeNovaPublicControlResponse", publicControlResponseSerializer, 1);
        pluginGeneratedSerialDescriptor.addElement("control", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void serialize(t_2 encoder, Object obj) {
        PublicControlResponse publicControlResponse = (PublicControlResponse) obj;
        Intrinsics.checkNotNullParameter(publicControlResponse, "value");
        SerialDescriptor serialDescriptor = descriptor;
        t_2 composite = encoder.a(serialDescriptor);
        // Encoding of control is delegated entirely to SignedControlEnvelopeSerializer.
        composite.q(serialDescriptor, 0, SignedControlEnvelopeSerializer.INSTANCE, publicControlResponse.control);
        composite.v(serialDescriptor);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder composite = decoder.beginStructure(serialDescriptor);
        DeeNovaControl deeNovaControl = null;
        boolean reading = true;
        int seen = 0;
        while (reading) {
            int index = composite.decodeElementIndex(serialDescriptor);
            if (index == -1) {
                reading = false;
            } else {
                // Only index 0 exists. Any other key throws.
                if (index != 0) {
                    throw new UnknownFieldException(index);
                }
                // The decoded value is cast to DeeNovaControl. A repeated key gets the earlier
                // value passed in.
                deeNovaControl = (DeeNovaControl) composite.decodeSerializableElement(serialDescriptor, 0, SignedControlEnvelopeSerializer.INSTANCE, deeNovaControl);
                // seen stays 0 if control never appears. In that case control is passed on as
                // null.
                seen = 1;
            }
        }
        composite.endStructure(serialDescriptor);
        return new PublicControlResponse(seen, deeNovaControl);
    }

    @Override
    public final KSerializer[] childSerializers() {
        return new KSerializer[]{SignedControlEnvelopeSerializer.INSTANCE};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
