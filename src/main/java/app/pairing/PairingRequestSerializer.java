/*
 * Converts PairingRequest to and from kotlinx serialization formats over five elements: an
 * optional int version, then session ID, pairing token, device ID and device name as strings.
 * Decoding takes elements in whatever order the format delivers, records each one read as bit
 * 1<<index, and passes the values and the mask to PairingRequest's mask constructor. Encoding
 * always writes the four strings and leaves out a version of 1 unless the format asks for
 * defaults.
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
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;

public final class PairingRequestSerializer implements GeneratedSerializer {
    /**
     * The instance is created before the descriptor because the descriptor takes it as its owner.
     */
    public static final PairingRequestSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        PairingRequestSerializer pairingRequestSerializer = new PairingRequestSerializer();
        INSTANCE = pairingRequestSerializer;
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
            "com.lanbeno.protocol.PairingRequest", pairingRequestSerializer, 5);
        // Only version is marked optional; the four strings are not.
        serialDescriptor.addElement("version", true);
        serialDescriptor.addElement("sessionId", false);
        serialDescriptor.addElement("pairingToken", false);
        serialDescriptor.addElement("deviceId", false);
        serialDescriptor.addElement("deviceName", false);
        descriptor = serialDescriptor;
    }

    @Override
    public KSerializer[] childSerializers() {
        // The order matches the descriptor: an int serializer for version at index 0, then the
        // string serializer for indexes 1 to 4.
        KSerializer[] serializers = new KSerializer[5];
        serializers[0] = IntSerializer.INSTANCE;
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        serializers[1] = stringSerializer;
        serializers[2] = stringSerializer;
        serializers[3] = stringSerializer;
        serializers[4] = stringSerializer;
        return serializers;
    }

    @Override
    public Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = this.getDescriptor();
        CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
        // version starts at 0 and the strings at null. The mask tells the constructor which of
        // them were actually read.
        boolean reading = true;
        int version = 0;
        int seen = 0;
        String sessionId = null;
        String pairingToken = null;
        String deviceId = null;
        String deviceName = null;
        while(reading) {
            int index = compositeDecoder.decodeElementIndex(descriptor);
            // An index of -1 ends the loop. Any other index outside 0 to 4 throws
            // UnknownFieldException.
            if(index != -1) {
                switch(index) {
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
                        pairingToken = compositeDecoder.decodeStringElement(descriptor, 2);
                        seen |= 4;
                        break;
                    }
                    case 3: {
                        deviceId = compositeDecoder.decodeStringElement(descriptor, 3);
                        seen |= 8;
                        break;
                    }
                    case 4: {
                        deviceName = compositeDecoder.decodeStringElement(descriptor, 4);
                        seen |= 16;
                        break;
                    }
                    default: {
                        throw new UnknownFieldException(index);
                    }
                }
            }
            else {
                reading = false;
            }
        }
        // Closes the structure opened above before the result is built.
        compositeDecoder.endStructure(descriptor);
        // The mask travels with the values so the PairingRequest constructor can tell absent
        // fields from fields that were read.
        return new PairingRequest(seen, version, sessionId, pairingToken, deviceId, deviceName);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return PairingRequestSerializer.descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        PairingRequest self = (PairingRequest)value;
        // The cast runs before the null check, so a value of another type fails with
        // ClassCastException.
        Intrinsics.checkNotNullParameter(self, "value");
        SerialDescriptor descriptor = this.getDescriptor();
        CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
        boolean encodeDefaults = compositeEncoder.shouldEncodeElementDefault(descriptor, 0);
        int version = self.version;
        // The default version is only written when the format asks for defaults
        if(encodeDefaults || version != 1) {
            compositeEncoder.encodeIntElement(descriptor, 0, version);
        }
        // The four strings are written unconditionally, in index order.
        compositeEncoder.encodeStringElement(descriptor, 1, self.sessionId);
        compositeEncoder.encodeStringElement(descriptor, 2, self.pairingToken);
        compositeEncoder.encodeStringElement(descriptor, 3, self.deviceId);
        compositeEncoder.encodeStringElement(descriptor, 4, self.deviceName);
        compositeEncoder.endStructure(descriptor);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
        // Not a generic class: no type parameters
        return new KSerializer[0];
    }
}
