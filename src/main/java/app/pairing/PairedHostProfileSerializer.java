/*
 * Converts PairedHostProfile to and from any kotlinx.serialization format as a nine-element
 * structure: version, name, host, port, certificate fingerprint, device id, username, session
 * credential and TLS pin type. A static descriptor fixes the element names and indices.
 * childSerializers, serialize and deserialize all address elements by those same indices, and the
 * pin type's serializer comes from PairedHostProfile's lazy childSerializers array. Deserializing
 * records which elements were seen in a bit mask and passes that mask, with the values, to
 * PairedHostProfile's constructor.
 */
package app.pairing;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class PairedHostProfileSerializer implements GeneratedSerializer {
    /**
     * Shared singleton. The descriptor is built with this instance, so the static block assigns it
     * before creating the descriptor.
     */
    public static final PairedHostProfileSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        PairedHostProfileSerializer pairedHostProfileSerializer = new PairedHostProfileSerializer();
        INSTANCE = pairedHostProfileSerializer;
        // The element count of 9 must match the nine addElement calls and every index used below.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.lanbeno.protocol.PairedHostProfile", pairedHostProfileSerializer, 9);
        // The second argument marks an element as optional. Only version and tlsPinType may be
        // absent from input; the other seven are required.
        pluginGeneratedSerialDescriptor.addElement("version", true);
        pluginGeneratedSerialDescriptor.addElement("name", false);
        pluginGeneratedSerialDescriptor.addElement("host", false);
        pluginGeneratedSerialDescriptor.addElement("port", false);
        pluginGeneratedSerialDescriptor.addElement("certificateFingerprint", false);
        pluginGeneratedSerialDescriptor.addElement("deviceId", false);
        pluginGeneratedSerialDescriptor.addElement("username", false);
        pluginGeneratedSerialDescriptor.addElement("sessionCredential", false);
        pluginGeneratedSerialDescriptor.addElement("tlsPinType", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        Lazy[] childSerializers = PairedHostProfile.childSerializers;
        // Serializers listed in element-index order. Entry 8 resolves the lazy pin-type
        // serializer, which creates it on first use.
        return new KSerializer[]{IntSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, IntSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, (KSerializer) childSerializers[8].getValue()};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        PairedHostProfile pairedHostProfile = (PairedHostProfile) obj;
        // A null value is rejected here with an exception that names the value parameter.
        Intrinsics.checkNotNullParameter(pairedHostProfile, "value");
        SerialDescriptor serialDescriptor = descriptor;
        // Every element write must sit between this beginStructure and the endStructure call at
        // the end.
        CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
        PairedHostProfileCompanion pairedHostProfileCompanion = PairedHostProfile.Companion;
        // Fields equal to their defaults are only written when the format asks for them
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || pairedHostProfile.version != 2) {
            compositeEncoder.encodeIntElement(serialDescriptor, 0, pairedHostProfile.version);
        }
        // Elements 1 to 7 have no defaults, so each is written on every call, in index order.
        compositeEncoder.encodeStringElement(serialDescriptor, 1, pairedHostProfile.name);
        compositeEncoder.encodeStringElement(serialDescriptor, 2, pairedHostProfile.host);
        compositeEncoder.encodeIntElement(serialDescriptor, 3, pairedHostProfile.port);
        compositeEncoder.encodeStringElement(serialDescriptor, 4, pairedHostProfile.certificateFingerprint);
        compositeEncoder.encodeStringElement(serialDescriptor, 5, pairedHostProfile.deviceId);
        compositeEncoder.encodeStringElement(serialDescriptor, 6, pairedHostProfile.username);
        compositeEncoder.encodeStringElement(serialDescriptor, 7, pairedHostProfile.sessionCredential);
        // The pin type is left out when it equals CERTIFICATE_SHA256, its default, unless the
        // format asks for defaults.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 8) || pairedHostProfile.tlsPinType != FingerprintType.CERTIFICATE_SHA256) {
            compositeEncoder.encodeSerializableElement(serialDescriptor, 8, (KSerializer) PairedHostProfile.childSerializers[8].getValue(), pairedHostProfile.tlsPinType);
        }
        compositeEncoder.endStructure(serialDescriptor);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
        Lazy[] childSerializers = PairedHostProfile.childSerializers;
        // Bit i is set when element i is read. Input holding only the seven required elements ends
        // with mask 2+4+8+16+32+64+128 = 254, leaving bits 0 and 8 clear.
        int mask = 0;
        String name = null;
        // Elements that are never read reach the constructor as null or 0.
        FingerprintType fingerprintType = null;
        String certificateFingerprint = null;
        String sessionCredential = null;
        String username = null;
        String deviceId = null;
        String host = null;
        int port = 0;
        int version = 0;
        boolean reading = true;
        while (reading) {
            // The decoder may yield elements in any order, so each is handled by its index until
            // it returns -1, which means decoding is done.
            int index = compositeDecoder.decodeElementIndex(serialDescriptor);
            switch (index) {
                case -1:
                    reading = false;
                    break;
                case 0:
                    version = compositeDecoder.decodeIntElement(serialDescriptor, 0);
                    mask |= 1;
                    break;
                case 1:
                    name = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                    mask |= 2;
                    break;
                case 2:
                    host = compositeDecoder.decodeStringElement(serialDescriptor, 2);
                    mask |= 4;
                    break;
                case 3:
                    port = compositeDecoder.decodeIntElement(serialDescriptor, 3);
                    mask |= 8;
                    break;
                case 4:
                    certificateFingerprint = compositeDecoder.decodeStringElement(serialDescriptor, 4);
                    mask |= 16;
                    break;
                case 5:
                    deviceId = compositeDecoder.decodeStringElement(serialDescriptor, 5);
                    mask |= 32;
                    break;
                case 6:
                    username = compositeDecoder.decodeStringElement(serialDescriptor, 6);
                    mask |= 64;
                    break;
                case 7:
                    sessionCredential = compositeDecoder.decodeStringElement(serialDescriptor, 7);
                    mask |= 128;
                    break;
                case 8:
                    // The previous value is passed in as the old value. A repeated element
                    // overwrites the earlier one and sets the same bit again, as the string cases
                    // do.
                    fingerprintType = (FingerprintType) compositeDecoder.decodeSerializableElement(serialDescriptor, 8, (KSerializer) childSerializers[8].getValue(), fingerprintType);
                    mask |= 256;
                    break;
                // Any index outside 0..8 aborts the whole decode.
                default:
                    throw new UnknownFieldException(index);
            }
        }
        compositeDecoder.endStructure(serialDescriptor);
        // The mask goes first, then the values in descriptor index order.
        return new PairedHostProfile(mask, version, name, host, port, certificateFingerprint, deviceId, username, sessionCredential, fingerprintType);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
        // Not a generic class: no type parameters
        return new KSerializer[0];
    }
}
