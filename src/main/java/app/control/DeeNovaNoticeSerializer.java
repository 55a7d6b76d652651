/*
 * Converts NoticeAction values to and from kotlinx.serialization formats through a fixed
 * nine-element descriptor. The static block builds that descriptor once. serialize, deserialize
 * and childSerializers all address fields by the same element indexes 0 to 8. serialize always
 * writes the required elements and skips optional ones left at their defaults. deserialize records
 * each decoded index as a bit in seen and passes the raw values to NoticeAction's bitmask
 * constructor, which enforces the required fields and fills in defaults.
 */
package app.control;

import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

public final class DeeNovaNoticeSerializer implements GeneratedSerializer {
    public static final DeeNovaNoticeSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        // The instance is created first because the descriptor constructor below receives a
        // reference to it.
        DeeNovaNoticeSerializer deeNovaNoticeSerializer = new DeeNovaNoticeSerializer();
        INSTANCE = deeNovaNoticeSerializer;
        // An element's position in this list is its index everywhere below and its bit (1 <<
        // index) in the seen mask, so reordering or inserting elements shifts both.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.lanbeno.core.common.control.DeeNovaNotice", deeNovaNoticeSerializer, 9);
        // The boolean marks an element optional; only titleEn, bodyEn and expiresAtEpochSeconds
        // are optional, which matches the mask 159 that NoticeAction requires (bits 0 to 4 and 7).
        pluginGeneratedSerialDescriptor.addElement("id", false);
        pluginGeneratedSerialDescriptor.addElement("target", false);
        pluginGeneratedSerialDescriptor.addElement("severity", false);
        pluginGeneratedSerialDescriptor.addElement("titleAr", false);
        pluginGeneratedSerialDescriptor.addElement("bodyAr", false);
        pluginGeneratedSerialDescriptor.addElement("titleEn", true);
        pluginGeneratedSerialDescriptor.addElement("bodyEn", true);
        pluginGeneratedSerialDescriptor.addElement("createdAtEpochSeconds", false);
        pluginGeneratedSerialDescriptor.addElement("expiresAtEpochSeconds", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        // A null value gets through the cast and is rejected by the null check on the next line.
        NoticeAction noticeAction = (NoticeAction) obj;
        Intrinsics.checkNotNullParameter(noticeAction, "value");
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder composite = encoder.beginStructure(serialDescriptor);
        // Required elements 0 to 4 and 7 are written every time, whatever their values.
        composite.encodeLongElement(serialDescriptor, 0, noticeAction.id);
        composite.encodeStringElement(serialDescriptor, 1, noticeAction.target);
        composite.encodeStringElement(serialDescriptor, 2, noticeAction.severity);
        composite.encodeStringElement(serialDescriptor, 3, noticeAction.titleAr);
        composite.encodeStringElement(serialDescriptor, 4, noticeAction.bodyAr);
        // Optional fields are written only when they differ from their defaults, unless defaults are requested.
        boolean encodeTitleEnDefault = composite.shouldEncodeElementDefault(serialDescriptor, 5);
        String titleEn = noticeAction.titleEn;
        if (encodeTitleEnDefault || !Intrinsics.areEqual(titleEn, "")) {
            composite.encodeStringElement(serialDescriptor, 5, titleEn);
        }
        boolean encodeBodyEnDefault = composite.shouldEncodeElementDefault(serialDescriptor, 6);
        String bodyEn = noticeAction.bodyEn;
        if (encodeBodyEnDefault || !Intrinsics.areEqual(bodyEn, "")) {
            composite.encodeStringElement(serialDescriptor, 6, bodyEn);
        }
        composite.encodeLongElement(serialDescriptor, 7, noticeAction.createdAtEpochSeconds);
        boolean encodeExpiresAtDefault = composite.shouldEncodeElementDefault(serialDescriptor, 8);
        Long expiresAt = noticeAction.expiresAtEpochSeconds;
        if (encodeExpiresAtDefault || expiresAt != null) {
            // When defaults are requested and expiresAt is null, the element is written as an
            // explicit null through the nullable path instead of being skipped.
            composite.encodeNullableSerializableElement(serialDescriptor, 8, LongSerializer.INSTANCE, expiresAt);
        }
        composite.endStructure(serialDescriptor);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder composite = decoder.beginStructure(serialDescriptor);
        // These locals are placeholders; any that stay unread are replaced by the constructor with
        // a default, or the constructor throws because a required bit is missing.
        Long expiresAt = null;
        boolean reading = true;
        int seen = 0;
        long id = 0;
        long createdAt = 0;
        String target = null;
        String severity = null;
        String titleAr = null;
        String bodyAr = null;
        String titleEn = null;
        String bodyEn = null;
        // Elements may arrive in any order; decodeElementIndex reports which one comes next and
        // returns -1 once the structure is exhausted.
        while (reading) {
            int index = composite.decodeElementIndex(serialDescriptor);
            switch (index) {
                case -1:
                    reading = false;
                    break;
                case 0:
                    id = composite.decodeLongElement(serialDescriptor, 0);
                    // Each case sets bit 1 << index. Reading only id, target and createdAt gives
                    // seen = 1 + 2 + 128 = 131, which fails the required mask 159.
                    seen |= 1;
                    break;
                case 1:
                    target = composite.decodeStringElement(serialDescriptor, 1);
                    seen |= 2;
                    break;
                case 2:
                    severity = composite.decodeStringElement(serialDescriptor, 2);
                    seen |= 4;
                    break;
                case 3:
                    titleAr = composite.decodeStringElement(serialDescriptor, 3);
                    seen |= 8;
                    break;
                case 4:
                    bodyAr = composite.decodeStringElement(serialDescriptor, 4);
                    seen |= 16;
                    break;
                case 5:
                    titleEn = composite.decodeStringElement(serialDescriptor, 5);
                    seen |= 32;
                    break;
                case 6:
                    bodyEn = composite.decodeStringElement(serialDescriptor, 6);
                    seen |= 64;
                    break;
                case 7:
                    createdAt = composite.decodeLongElement(serialDescriptor, 7);
                    seen |= 128;
                    break;
                case 8:
                    // The previous value is passed in, so a repeated key decodes starting from the
                    // earlier value. A decoded null still sets bit 256.
                    expiresAt = (Long) composite.decodeNullableSerializableElement(serialDescriptor, 8, LongSerializer.INSTANCE, expiresAt);
                    seen |= 256;
                    break;
                default:
                    // Any index outside 0 to 8 stops decoding with an error.
                    throw new UnknownFieldException(index);
            }
        }
        composite.endStructure(serialDescriptor);
        // Arguments must follow the bitmask constructor's order: seen first, then the fields in
        // element order.
        return new NoticeAction(seen, id, target, severity, titleAr, bodyAr, titleEn, bodyEn, createdAt, expiresAt);
    }

    @Override
    public final KSerializer[] childSerializers() {
        LongSerializer longSerializer = LongSerializer.INSTANCE;
        // One serializer per element, in index order; the last one is the nullable wrapper because
        // expiresAtEpochSeconds may be null.
        return new KSerializer[]{longSerializer, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, longSerializer, BuiltinSerializersKt.getNullable(longSerializer)};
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
