/*
 * Encodes and decodes DeeNovaEnrollResponse as a three-element structure of token,
 * serverTimeEpochSeconds and control, delegating control to SignedControlEnvelopeSerializer.
 * deserialize records which elements arrived in a bitmask and hands it to the response
 * constructor, which enforces the required ones.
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
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

public final class DeeNovaEnrollResponseSerializer implements GeneratedSerializer {

    public static final DeeNovaEnrollResponseSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        // Created first because the descriptor constructor takes the serializer.
        DeeNovaEnrollResponseSerializer deeNovaEnrollResponseSerializer = new DeeNovaEnrollResponseSerializer();
        INSTANCE = deeNovaEnrollResponseSerializer;
        // The index order, 0 token, 1 serverTimeEpochSeconds and 2 control, must match
        // childSerializers, serialize and the seen bits 1, 2 and 4. Only index 1 is optional.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.lanbeno.core.common.control.DeeNovaEnrollResponse", deeNovaEnrollResponseSerializer, 3);
        pluginGeneratedSerialDescriptor.addElement("token", false);
        pluginGeneratedSerialDescriptor.addElement("serverTimeEpochSeconds", true);
        pluginGeneratedSerialDescriptor.addElement("control", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override  // kotlinx.serialization.KSerializer
    public final SerialDescriptor getDescriptor() {
        return DeeNovaEnrollResponseSerializer.descriptor;
    }

    @Override  // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        // Entries follow element index order.
        return new KSerializer[]{StringSerializer.INSTANCE, LongSerializer.INSTANCE, SignedControlEnvelopeSerializer.INSTANCE};
    }

    @Override  // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object value) {
        DeeNovaEnrollResponse response = (DeeNovaEnrollResponse)value;
        // Encoding null fails here with NullPointerException.
        Intrinsics.checkNotNullParameter(response, "value");
        SerialDescriptor descriptor = DeeNovaEnrollResponseSerializer.descriptor;
        CompositeEncoder output = encoder.beginStructure(descriptor);
        output.encodeStringElement(descriptor, 0, response.token);
        // A zero server time is omitted unless the format forces defaults. Decoding restores it as
        // 0, so a response with time 0 round-trips unchanged.
        if(output.shouldEncodeElementDefault(descriptor, 1) || response.serverTimeEpochSeconds != 0L) {
            output.encodeLongElement(descriptor, 1, response.serverTimeEpochSeconds);
        }
        // control is always written, nested through the envelope serializer.
        output.encodeSerializableElement(descriptor, 2, SignedControlEnvelopeSerializer.INSTANCE, response.control);
        output.endStructure(descriptor);
    }

    @Override  // kotlinx.serialization.DeserializationStrategy
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = DeeNovaEnrollResponseSerializer.descriptor;
        CompositeDecoder input = decoder.beginStructure(descriptor);
        // Locals start at 0 or null. The constructor relies on seen, not on these values, to tell
        // a missing element from a decoded one.
        long serverTime = 0L;
        int seen = 0;
        String token = null;
        SignedControlEnvelope control = null;
        boolean reading = true;
        while(reading) {
            int index = input.decodeElementIndex(descriptor);
            // -1 from decodeElementIndex means no elements remain.
            if(index == -1) {
                reading = false;
            }
            else {
                switch(index) {
                    case 0: {
                        token = input.decodeStringElement(descriptor, 0);
                        // seen bit 1<<index records each element; token, time and control together
                        // give 7.
                        seen |= 1;
                        break;
                    }
                    case 1: {
                        serverTime = input.decodeLongElement(descriptor, 1);
                        seen |= 2;
                        break;
                    }
                    case 2: {
                        // Passing the earlier control value lets the envelope decoder receive it
                        // if the element repeats.
                        control = (SignedControlEnvelope)input.decodeSerializableElement(descriptor, 2, SignedControlEnvelopeSerializer.INSTANCE, control);
                        seen |= 4;
                        break;
                    }
                    default: {
                        // Indices other than 0 to 2 abort with UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                }
            }
        }
        // Closing the structure before construction consumes the whole object before any
        // missing-field check.
        input.endStructure(descriptor);
        return new DeeNovaEnrollResponse(seen, token, serverTime, control);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }
}
