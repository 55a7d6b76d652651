/*
 * Encodes and decodes DeeNovaHeartbeatResponse as three elements, ok, serverTimeEpochSeconds and
 * control, with control delegated to SignedControlEnvelopeSerializer. Only the server time is
 * optional: it is skipped on output when zero, and the response constructor defaults it to 0 when
 * it is absent on input. deserialize collects elements in any order and passes a bitmask of those
 * seen to the constructor for the required-field check.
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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;

public final class DeeNovaHeartbeatResponseSerializer implements GeneratedSerializer {

    public static final DeeNovaHeartbeatResponseSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        // Created first because the descriptor constructor takes the serializer.
        DeeNovaHeartbeatResponseSerializer deeNovaHeartbeatResponseSerializer = new DeeNovaHeartbeatResponseSerializer();
        INSTANCE = deeNovaHeartbeatResponseSerializer;
        // Indices 0 ok, 1 serverTimeEpochSeconds and 2 control line up with childSerializers, the
        // serialize calls and seen bits 1, 2 and 4.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.lanbeno.core.common.control.DeeNovaHeartbeatResponse", deeNovaHeartbeatResponseSerializer, 3);
        pluginGeneratedSerialDescriptor.addElement("ok", false);
        pluginGeneratedSerialDescriptor.addElement("serverTimeEpochSeconds", true);
        pluginGeneratedSerialDescriptor.addElement("control", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override  // kotlinx.serialization.KSerializer
    public final SerialDescriptor getDescriptor() {
        return DeeNovaHeartbeatResponseSerializer.descriptor;
    }

    @Override  // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        // Entry order matches the element indices.
        return new KSerializer[]{BooleanSerializer.INSTANCE, LongSerializer.INSTANCE, SignedControlEnvelopeSerializer.INSTANCE};
    }

    @Override  // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object value) {
        DeeNovaHeartbeatResponse response = (DeeNovaHeartbeatResponse)value;
        // Encoding null fails here with NullPointerException.
        Intrinsics.checkNotNullParameter(response, "value");
        SerialDescriptor descriptor = DeeNovaHeartbeatResponseSerializer.descriptor;
        CompositeEncoder output = encoder.beginStructure(descriptor);
        output.encodeBooleanElement(descriptor, 0, response.ok);
        // shouldEncodeElementDefault lets a format force defaults. Otherwise a time of 0 is
        // omitted and a nonzero time such as 42 is written.
        if(output.shouldEncodeElementDefault(descriptor, 1) || response.serverTimeEpochSeconds != 0L) {
            output.encodeLongElement(descriptor, 1, response.serverTimeEpochSeconds);
        }
        // control is always written.
        output.encodeSerializableElement(descriptor, 2, SignedControlEnvelopeSerializer.INSTANCE, response.control);
        output.endStructure(descriptor);
    }

    @Override  // kotlinx.serialization.DeserializationStrategy
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = DeeNovaHeartbeatResponseSerializer.descriptor;
        CompositeDecoder input = decoder.beginStructure(descriptor);
        // Absent elements leave these at false, 0 or null. seen is what distinguishes an absence
        // from a decoded false or 0.
        boolean ok = false;
        long serverTime = 0L;
        int seen = 0;
        SignedControlEnvelope control = null;
        boolean reading = true;
        while(reading) {
            int index = input.decodeElementIndex(descriptor);
            // -1 signals that the decoder has no more elements.
            if(index == -1) {
                reading = false;
            }
            else {
                switch(index) {
                    case 0: {
                        ok = input.decodeBooleanElement(descriptor, 0);
                        // seen bits follow 1<<index. All three elements give 7, and a body without
                        // serverTimeEpochSeconds gives 5, which the constructor accepts.
                        seen |= 1;
                        break;
                    }
                    case 1: {
                        serverTime = input.decodeLongElement(descriptor, 1);
                        seen |= 2;
                        break;
                    }
                    case 2: {
                        // The earlier control value is passed back, so a repeated element reaches
                        // the envelope decoder with it.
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
        // Closing the structure before construction means missing-field errors surface only after
        // the whole object is read.
        input.endStructure(descriptor);
        return new DeeNovaHeartbeatResponse(seen, ok, serverTime, control);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }
}
