/*
 * Converts DeeNovaControlPayload to and from any kotlinx.serialization format through one shared
 * instance and a fixed eleven-element descriptor. serialize writes the eight required elements in
 * index order. It adds each optional one only when the value differs from its default or the
 * format asks for defaults. deserialize reads elements in whatever order the decoder reports,
 * records each in a bitmask, and leaves required-field checking and defaults to the payload
 * constructor. Descriptor indices, bitmask bits, childSerializers and the payload's
 * $childSerializers slot must stay aligned.
 */
package app.control;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.collections.EmptyList;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

public final class DeeNovaControlPayloadSerializer implements GeneratedSerializer {

    public static final DeeNovaControlPayloadSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        // The instance is created before the descriptor because it is passed to the descriptor's
        // constructor.
        DeeNovaControlPayloadSerializer deeNovaControlPayloadSerializer = new DeeNovaControlPayloadSerializer();
        INSTANCE = deeNovaControlPayloadSerializer;

        // Element names become the keys in keyed formats such as JSON, and their order fixes
        // indices 0 to 10. The second addElement argument marks an element optional; it is true
        // only for the two messages and notices.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.lanbeno.core.common.control.DeeNovaControlPayload", deeNovaControlPayloadSerializer, 11);
        pluginGeneratedSerialDescriptor.addElement("schema", false);
        pluginGeneratedSerialDescriptor.addElement("variant", false);
        pluginGeneratedSerialDescriptor.addElement("issuedAtEpochSeconds", false);
        pluginGeneratedSerialDescriptor.addElement("expiresAtEpochSeconds", false);
        pluginGeneratedSerialDescriptor.addElement("latestVersionCode", false);
        pluginGeneratedSerialDescriptor.addElement("latestVersionName", false);
        pluginGeneratedSerialDescriptor.addElement("minimumVersionCode", false);
        pluginGeneratedSerialDescriptor.addElement("forceUpdate", false);
        pluginGeneratedSerialDescriptor.addElement("updateMessageAr", true);
        pluginGeneratedSerialDescriptor.addElement("updateMessageEn", true);
        pluginGeneratedSerialDescriptor.addElement("notices", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.KSerializer
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        // Returned in descriptor index order, so entry i serializes element i. Entry 10 is the
        // list serializer that DeeNovaControlPayload holds lazily.
        return new KSerializer[]{IntSerializer.INSTANCE, StringSerializer.INSTANCE, LongSerializer.INSTANCE, LongSerializer.INSTANCE, LongSerializer.INSTANCE, StringSerializer.INSTANCE, LongSerializer.INSTANCE, BooleanSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, (KSerializer) DeeNovaControlPayload.$childSerializers[10].getValue()};
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object value) {
        DeeNovaControlPayload payload = (DeeNovaControlPayload)value;
        // Encoding null fails here with NullPointerException.
        Intrinsics.checkNotNullParameter(payload, "value");
        SerialDescriptor descriptor = DeeNovaControlPayloadSerializer.descriptor;
        CompositeEncoder output = encoder.beginStructure(descriptor);
        // Required elements 0 to 7 are always written, in index order.
        output.encodeIntElement(descriptor, 0, payload.schema);
        output.encodeStringElement(descriptor, 1, payload.variant);
        output.encodeLongElement(descriptor, 2, payload.issuedAtEpochSeconds);
        output.encodeLongElement(descriptor, 3, payload.expiresAtEpochSeconds);
        output.encodeLongElement(descriptor, 4, payload.latestVersionCode);
        output.encodeStringElement(descriptor, 5, payload.latestVersionName);
        output.encodeLongElement(descriptor, 6, payload.minimumVersionCode);
        output.encodeBooleanElement(descriptor, 7, payload.forceUpdate);
        // An optional element is skipped when it equals its default and the format does not force
        // defaults. For example, an empty updateMessageAr is left out of the output and comes back
        // as an empty string when decoded.
        if(output.shouldEncodeElementDefault(descriptor, 8) || !Intrinsics.areEqual(payload.updateMessageAr, "")) {
            output.encodeStringElement(descriptor, 8, payload.updateMessageAr);
        }
        if(output.shouldEncodeElementDefault(descriptor, 9) || !Intrinsics.areEqual(payload.updateMessageEn, "")) {
            output.encodeStringElement(descriptor, 9, payload.updateMessageEn);
        }
        // areEqual calls notices.equals(EmptyList), so an empty list counts as the default and is
        // omitted.
        if(output.shouldEncodeElementDefault(descriptor, 10) || !Intrinsics.areEqual(payload.notices, EmptyList.INSTANCE)) {
            output.encodeSerializableElement(descriptor, 10, (KSerializer) DeeNovaControlPayload.$childSerializers[10].getValue(), payload.notices);
        }
        output.endStructure(descriptor);
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = DeeNovaControlPayloadSerializer.descriptor;
        CompositeDecoder input = decoder.beginStructure(descriptor);
        Lazy[] childSerializers = DeeNovaControlPayload.$childSerializers;
        // Absent elements leave these at zero, false or null. The payload constructor uses seen to
        // decide whether an absence is an error or takes a default.
        long issuedAt = 0L;
        long expiresAt = 0L;
        long latestVersionCode = 0L;
        long minimumVersionCode = 0L;
        int schema = 0;
        boolean forceUpdate = false;
        String variant = null;
        String latestVersionName = null;
        String updateMessageAr = null;
        String updateMessageEn = null;
        List notices = null;
        boolean flag = true;
        int seen = 0;
        while(flag) {
            int index = input.decodeElementIndex(descriptor);
            switch(index) {
                case -1: {
                    flag = false;
                    break;
                }
                case 0: {
                    schema = input.decodeIntElement(descriptor, 0);
                    // Each case sets bit 1<<index, so a full read yields seen 0x7FF. A repeated
                    // element overwrites the earlier value and leaves its bit set.
                    seen |= 1;
                    break;
                }
                case 1: {
                    variant = input.decodeStringElement(descriptor, 1);
                    seen |= 2;
                    break;
                }
                case 2: {
                    issuedAt = input.decodeLongElement(descriptor, 2);
                    seen |= 4;
                    break;
                }
                case 3: {
                    expiresAt = input.decodeLongElement(descriptor, 3);
                    seen |= 8;
                    break;
                }
                case 4: {
                    latestVersionCode = input.decodeLongElement(descriptor, 4);
                    seen |= 16;
                    break;
                }
                case 5: {
                    latestVersionName = input.decodeStringElement(descriptor, 5);
                    seen |= 0x20;
                    break;
                }
                case 6: {
                    minimumVersionCode = input.decodeLongElement(descriptor, 6);
                    seen |= 0x40;
                    break;
                }
                case 7: {
                    forceUpdate = input.decodeBooleanElement(descriptor, 7);
                    seen |= 0x80;
                    break;
                }
                case 8: {
                    updateMessageAr = input.decodeStringElement(descriptor, 8);
                    seen |= 0x100;
                    break;
                }
                case 9: {
                    updateMessageEn = input.decodeStringElement(descriptor, 9);
                    seen |= 0x200;
                    break;
                }
                case 10: {
                    // The previously decoded list, or null, is passed so the decoder may use it
                    // when notices appears twice.
                    notices = (List)input.decodeSerializableElement(descriptor, 10, (KSerializer)childSerializers[10].getValue(), notices);
                    seen |= 0x400;
                    break;
                }
                default: {
                    // Any index outside 0 to 10 aborts decoding with UnknownFieldException.
                    throw new UnknownFieldException(index);
                }
            }
        }
        // The structure is closed before construction, so a missing-field error surfaces only
        // after the whole object has been consumed.
        input.endStructure(descriptor);
        return new DeeNovaControlPayload(seen, schema, variant, issuedAt, expiresAt, latestVersionCode, latestVersionName, minimumVersionCode, forceUpdate, updateMessageAr, updateMessageEn, notices);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }
}
