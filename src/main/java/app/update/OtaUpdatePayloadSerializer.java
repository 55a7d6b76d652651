/*
 * Serializes `OtaUpdatePayload` for kotlinx.serialization. A static descriptor lists the twelve
 * elements by index, and the last two are optional. `serialize` writes each field under its index
 * and skips an empty note unless the encoder asks for defaults. `deserialize` reads elements in
 * whatever order the decoder yields them, recording bit 1<<i for element i. It then passes the
 * values and the mask to the payload's bitmask constructor, which rejects missing required fields
 * and fills the note defaults. The descriptor, the switch in `deserialize` and `childSerializers`
 * must all keep the same element order.
 */
package app.update;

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
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class OtaUpdatePayloadSerializer implements GeneratedSerializer {
    public static final OtaUpdatePayloadSerializer INSTANCE = new OtaUpdatePayloadSerializer();
    /**
     * Element index i here matches case i in `deserialize` and bit 1<<i in the payload
     * constructor. Reordering the elements breaks all three.
     */
    private static final SerialDescriptor descriptor;

    static {
        // The string is the serial name formats see for this type. The count 12 must equal the
        // number of `addElement` calls below.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.lanbeno.core.common.update.OtaUpdatePayload", INSTANCE, 12);
        pluginGeneratedSerialDescriptor.addElement("schema", false);
        pluginGeneratedSerialDescriptor.addElement("packageName", false);
        pluginGeneratedSerialDescriptor.addElement("versionCode", false);
        pluginGeneratedSerialDescriptor.addElement("versionName", false);
        pluginGeneratedSerialDescriptor.addElement("minimumSdk", false);
        pluginGeneratedSerialDescriptor.addElement("apkUrl", false);
        pluginGeneratedSerialDescriptor.addElement("apkSha256", false);
        pluginGeneratedSerialDescriptor.addElement("apkSizeBytes", false);
        pluginGeneratedSerialDescriptor.addElement("issuedAtEpochSeconds", false);
        pluginGeneratedSerialDescriptor.addElement("expiresAtEpochSeconds", false);
        // Marking these two optional is what allows input without notes; the payload constructor
        // then sets them to an empty string.
        pluginGeneratedSerialDescriptor.addElement("releaseNotesAr", true);
        pluginGeneratedSerialDescriptor.addElement("releaseNotesEn", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        OtaUpdatePayload otaUpdatePayload = (OtaUpdatePayload) value;
        Intrinsics.checkNotNullParameter(otaUpdatePayload, "value");
        SerialDescriptor descriptor = OtaUpdatePayloadSerializer.descriptor;
        CompositeEncoder output = encoder.beginStructure(descriptor);
        output.encodeIntElement(descriptor, 0, otaUpdatePayload.schema);
        output.encodeStringElement(descriptor, 1, otaUpdatePayload.packageName);
        output.encodeLongElement(descriptor, 2, otaUpdatePayload.versionCode);
        output.encodeStringElement(descriptor, 3, otaUpdatePayload.versionName);
        output.encodeIntElement(descriptor, 4, otaUpdatePayload.minimumSdk);
        output.encodeStringElement(descriptor, 5, otaUpdatePayload.apkUrl);
        output.encodeStringElement(descriptor, 6, otaUpdatePayload.apkSha256);
        output.encodeLongElement(descriptor, 7, otaUpdatePayload.apkSizeBytes);
        output.encodeLongElement(descriptor, 8, otaUpdatePayload.issuedAtEpochSeconds);
        output.encodeLongElement(descriptor, 9, otaUpdatePayload.expiresAtEpochSeconds);
        // Optional notes are written only when not default or when defaults are encoded
        boolean encodeDefaultsAr = output.shouldEncodeElementDefault(descriptor, 10);
        String releaseNotesAr = otaUpdatePayload.releaseNotesAr;
        // With defaults not requested, an empty note is left out of the output and a note such as
        // `x` is written.
        if (encodeDefaultsAr || !Intrinsics.areEqual(releaseNotesAr, "")) {
            output.encodeStringElement(descriptor, 10, releaseNotesAr);
        }
        boolean encodeDefaultsEn = output.shouldEncodeElementDefault(descriptor, 11);
        String releaseNotesEn = otaUpdatePayload.releaseNotesEn;
        if (encodeDefaultsEn || !Intrinsics.areEqual(releaseNotesEn, "")) {
            output.encodeStringElement(descriptor, 11, releaseNotesEn);
        }
        output.endStructure(descriptor);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = OtaUpdatePayloadSerializer.descriptor;
        CompositeDecoder input = decoder.beginStructure(descriptor);
        // Accumulates one presence bit per element. For example, input holding only `schema` and
        // `packageName` ends with `seen = 3`, and the constructor then throws for the eight
        // missing required fields.
        int seen = 0;
        int schema = 0;
        int minimumSdk = 0;
        String packageName = null;
        String versionName = null;
        String apkUrl = null;
        String apkSha256 = null;
        String releaseNotesAr = null;
        String releaseNotesEn = null;
        long versionCode = 0L;
        long apkSizeBytes = 0L;
        long issuedAtEpochSeconds = 0L;
        long expiresAtEpochSeconds = 0L;
        boolean reading = true;
        while (reading) {
            int decodeElementIndex = input.decodeElementIndex(descriptor);
            switch (decodeElementIndex) {
                // -1 is the decoder's signal that no elements remain.
                case -1:
                    reading = false;
                    continue;
                case 0:
                    schema = input.decodeIntElement(descriptor, 0);
                    seen |= 1;
                    continue;
                case 1:
                    // If an element appears twice, the later value overwrites the earlier one and
                    // its bit simply stays set.
                    packageName = input.decodeStringElement(descriptor, 1);
                    seen |= 2;
                    continue;
                case 2:
                    versionCode = input.decodeLongElement(descriptor, 2);
                    seen |= 4;
                    continue;
                case 3:
                    versionName = input.decodeStringElement(descriptor, 3);
                    seen |= 8;
                    continue;
                case 4:
                    minimumSdk = input.decodeIntElement(descriptor, 4);
                    seen |= 16;
                    continue;
                case 5:
                    apkUrl = input.decodeStringElement(descriptor, 5);
                    seen |= 32;
                    continue;
                case 6:
                    apkSha256 = input.decodeStringElement(descriptor, 6);
                    seen |= 64;
                    continue;
                case 7:
                    apkSizeBytes = input.decodeLongElement(descriptor, 7);
                    seen |= 128;
                    continue;
                case 8:
                    issuedAtEpochSeconds = input.decodeLongElement(descriptor, 8);
                    seen |= 256;
                    continue;
                case 9:
                    expiresAtEpochSeconds = input.decodeLongElement(descriptor, 9);
                    seen |= 512;
                    continue;
                case 10:
                    releaseNotesAr = input.decodeStringElement(descriptor, 10);
                    seen |= 1024;
                    continue;
                case 11:
                    releaseNotesEn = input.decodeStringElement(descriptor, 11);
                    seen |= 2048;
                    continue;
                default:
                    // Any index outside 0..11 aborts decoding.
                    throw new UnknownFieldException(decodeElementIndex);
            }
        }
        input.endStructure(descriptor);
        // String locals are still null for elements whose bit is clear; the constructor rejects
        // that for required ones before any field is used.
        return new OtaUpdatePayload(seen, schema, packageName, versionCode, versionName, minimumSdk, apkUrl, apkSha256,
                apkSizeBytes, issuedAtEpochSeconds, expiresAtEpochSeconds, releaseNotesAr, releaseNotesEn);
    }

    @Override
    public final KSerializer[] childSerializers() {
        // One serializer per element in descriptor order: int, string, long, string, int, two
        // strings, three longs, two strings.
        return new KSerializer[]{IntSerializer.INSTANCE, StringSerializer.INSTANCE, LongSerializer.INSTANCE, StringSerializer.INSTANCE,
                IntSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, LongSerializer.INSTANCE,
                LongSerializer.INSTANCE, LongSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        // The payload has no type parameters, so this array is empty.
        return new KSerializer[0];
    }
}
