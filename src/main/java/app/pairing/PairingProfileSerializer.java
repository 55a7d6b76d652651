/*
 * Converts PairingProfile to and from kotlinx serialization formats over eight named elements.
 * Their index order, from 0 for version to 7 for tlsPinType, is shared by the descriptor,
 * childSerializers, the decode switch and the seen bits. Decoding collects values and a seen mask,
 * then passes both to PairingProfile's mask constructor, which applies defaults and rejects
 * missing required fields. Encoding writes the elements in index order and, unless the format asks
 * for defaults, leaves out version 2 and SPKI_SHA256, the same defaults that decoding restores.
 */
package app.pairing;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;

public final class PairingProfileSerializer implements GeneratedSerializer {
    /**
     * The instance is created before the descriptor because the descriptor takes it as its owner.
     */
    public static final PairingProfileSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        PairingProfileSerializer pairingProfileSerializer = new PairingProfileSerializer();
        INSTANCE = pairingProfileSerializer;
        // The true flag on version and tlsPinType marks them optional. This is why the
        // constructor's required mask 0x7E leaves out bits 0 and 7.
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
            "com.lanbeno.protocol.PairingProfile", pairingProfileSerializer, 8);
        serialDescriptor.addElement("version", true);
        serialDescriptor.addElement("sessionId", false);
        serialDescriptor.addElement("host", false);
        serialDescriptor.addElement("port", false);
        serialDescriptor.addElement("pairingToken", false);
        serialDescriptor.addElement("certificateFingerprint", false);
        serialDescriptor.addElement("expiresAt", false);
        serialDescriptor.addElement("tlsPinType", true);
        descriptor = serialDescriptor;
    }

    @Override
    public KSerializer[] childSerializers() {
        // Element serializers are returned in descriptor index order. The pin type's serializer
        // comes from PairingProfile's lazy slot 7, so it is built only on first use.
        Lazy[] items$delegate = PairingProfile.childSerializers;
        KSerializer[] items = new KSerializer[8];
        IntSerializer intSerializer = IntSerializer.INSTANCE;
        items[0] = intSerializer;
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        items[1] = stringSerializer;
        items[2] = stringSerializer;
        items[3] = intSerializer;
        items[4] = stringSerializer;
        items[5] = stringSerializer;
        items[6] = LongSerializer.INSTANCE;
        items[7] = (KSerializer) items$delegate[7].getValue();
        return items;
    }

    @Override
    public Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = this.getDescriptor();
        // The structure opened here is closed with endStructure after the loop, once all elements
        // are read.
        CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
        Lazy[] items$delegate = PairingProfile.childSerializers;
        // Primitives start at zero and references at null. The constructor uses the seen mask to
        // replace or reject whichever ones were never read.
        long expiresAt = 0L;
        int version = 0;
        int port = 0;
        int seen = 0;
        boolean reading = true;
        String sessionId = null;
        String host = null;
        String pairingToken = null;
        String certificateFingerprint = null;
        FingerprintType tlsPinType = null;
        while(reading) {
            // An index of -1 ends the loop, and each known index sets bit 1<<index. If the format
            // delivers a key twice, the later value overwrites the earlier one.
            int index = compositeDecoder.decodeElementIndex(descriptor);
            switch(index) {
                case -1: {
                    reading = false;
                    break;
                }
                case 0: {
                    version = compositeDecoder.decodeIntElement(descriptor, 0);
                    seen |= 1;
                    break;
                }
                case 1: {
                    sessionId = compositeDecoder.decodeStringElement(descriptor, 1);
                    seen |= 2;
                    break;
                }
                case 2: {
                    host = compositeDecoder.decodeStringElement(descriptor, 2);
                    seen |= 4;
                    break;
                }
                case 3: {
                    port = compositeDecoder.decodeIntElement(descriptor, 3);
                    seen |= 8;
                    break;
                }
                case 4: {
                    pairingToken = compositeDecoder.decodeStringElement(descriptor, 4);
                    seen |= 16;
                    break;
                }
                case 5: {
                    certificateFingerprint = compositeDecoder.decodeStringElement(descriptor, 5);
                    seen |= 0x20;
                    break;
                }
                case 6: {
                    expiresAt = compositeDecoder.decodeLongElement(descriptor, 6);
                    seen |= 0x40;
                    break;
                }
                case 7: {
                    // The current pin type is passed as the previous value, as the decoder API
                    // allows.
                    Object value = compositeDecoder.decodeSerializableElement(descriptor, 7, (KSerializer) items$delegate[7].getValue(), tlsPinType);
                    seen |= 0x80;
                    tlsPinType = (FingerprintType)value;
                    break;
                }
                default: {
                    // Any index outside 0 to 7 reported by the format is treated as an unknown
                    // field.
                    throw new UnknownFieldException(index);
                }
            }
        }
        compositeDecoder.endStructure(descriptor);
        // Example: input holding only sessionId, host, port, pairingToken, certificateFingerprint
        // and expiresAt gives seen 0x7E, so the result has version 2 and SPKI_SHA256.
        return new PairingProfile(seen, version, sessionId, host, port, pairingToken, certificateFingerprint, expiresAt, tlsPinType);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return PairingProfileSerializer.descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        PairingProfile self = (PairingProfile)value;
        // The cast runs before the null check, so a value of another type fails with
        // ClassCastException.
        Intrinsics.checkNotNullParameter(self, "value");
        SerialDescriptor descriptor = this.getDescriptor();
        CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
        boolean encodeDefaults = compositeEncoder.shouldEncodeElementDefault(descriptor, 0);
        int version = self.version;
        // Default values are only written when the format asks for them
        if(encodeDefaults || version != 2) {
            compositeEncoder.encodeIntElement(descriptor, 0, version);
        }
        // The six required elements are always written, in index order.
        compositeEncoder.encodeStringElement(descriptor, 1, self.sessionId);
        compositeEncoder.encodeStringElement(descriptor, 2, self.host);
        compositeEncoder.encodeIntElement(descriptor, 3, self.port);
        compositeEncoder.encodeStringElement(descriptor, 4, self.pairingToken);
        compositeEncoder.encodeStringElement(descriptor, 5, self.certificateFingerprint);
        compositeEncoder.encodeLongElement(descriptor, 6, self.expiresAt);
        boolean encodeDefaults1 = compositeEncoder.shouldEncodeElementDefault(descriptor, 7);
        FingerprintType tlsPinType = self.tlsPinType;
        // SPKI_SHA256 is what decoding fills in when the element is absent, so leaving it out
        // still round-trips.
        if(encodeDefaults1 || tlsPinType != FingerprintType.SPKI_SHA256) {
            compositeEncoder.encodeSerializableElement(descriptor, 7, (KSerializer) PairingProfile.childSerializers[7].getValue(), tlsPinType);
        }
        compositeEncoder.endStructure(descriptor);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
        // Not a generic class: no type parameters
        return new KSerializer[0];
    }
}
