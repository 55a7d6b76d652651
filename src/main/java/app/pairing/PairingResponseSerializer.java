/*
 * Converts PairingResponse2 to and from kotlinx.serialization's structured encoders and decoders.
 * Its five-element descriptor uses indices 0 to 4 for accepted, message, deviceId, username and
 * sessionCredential. deserialize gathers values in whatever order the input gives them and records
 * each element seen as bit 1 << index. It then passes that mask to the PairingResponse2
 * constructor, which rejects input lacking accepted or message. serialize writes the same indices
 * back and leaves out null optional strings unless the encoder asks for defaults.
 * PairingResponseCompanion returns the single INSTANCE, which readResponse uses to parse JSON.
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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.UnknownFieldException;

public final class PairingResponseSerializer implements GeneratedSerializer {
    public static final PairingResponseSerializer INSTANCE = new PairingResponseSerializer();
    private static final SerialDescriptor descriptor;

    static {
        // The count of 5 must agree with the addElement calls below, the switch in deserialize and
        // the array from childSerializers.
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.lanbeno.protocol.PairingResponse", INSTANCE, 5);
        serialDescriptor.addElement("accepted", false);
        serialDescriptor.addElement("message", false);
        // Marking the last three elements optional lets input omit them without the decoder
        // treating them as missing.
        serialDescriptor.addElement("deviceId", true);
        serialDescriptor.addElement("username", true);
        serialDescriptor.addElement("sessionCredential", true);
        descriptor = serialDescriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        PairingResponse2 response = (PairingResponse2) value;
        SerialDescriptor descriptor = PairingResponseSerializer.descriptor;
        CompositeEncoder output = encoder.beginStructure(descriptor);
        output.encodeBooleanElement(descriptor, 0, response.accepted);
        output.encodeStringElement(descriptor, 1, response.message);
        // Optional fields are written when set or when defaults are to be encoded.
        boolean encodeDeviceId = output.shouldEncodeElementDefault(descriptor, 2);
        String deviceId = response.deviceId;
        if (encodeDeviceId || deviceId != null) {
            output.encodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, deviceId);
        }
        boolean encodeUsername = output.shouldEncodeElementDefault(descriptor, 3);
        String username = response.username;
        if (encodeUsername || username != null) {
            output.encodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, username);
        }
        boolean encodeCredential = output.shouldEncodeElementDefault(descriptor, 4);
        String sessionCredential = response.sessionCredential;
        if (encodeCredential || sessionCredential != null) {
            output.encodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, sessionCredential);
        }
        output.endStructure(descriptor);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = PairingResponseSerializer.descriptor;
        CompositeDecoder input = decoder.beginStructure(descriptor);
        int seen = 0;
        boolean accepted = false;
        String message = null;
        String deviceId = null;
        String username = null;
        String sessionCredential = null;
        boolean reading = true;
        while (reading) {
            // Returns the next element's index in input order, or -1 once the structure has no
            // more elements.
            int index = input.decodeElementIndex(descriptor);
            switch (index) {
                case -1:
                    reading = false;
                    break;
                case 0:
                    accepted = input.decodeBooleanElement(descriptor, 0);
                    seen |= 1;
                    break;
                case 1:
                    message = input.decodeStringElement(descriptor, 1);
                    seen |= 2;
                    break;
                case 2:
                    // The current value is passed in as the previous one; if a key repeats, the
                    // later value replaces the earlier.
                    deviceId = (String) input.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, deviceId);
                    seen |= 4;
                    break;
                case 3:
                    username = (String) input.decodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, username);
                    seen |= 8;
                    break;
                case 4:
                    sessionCredential = (String) input.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, sessionCredential);
                    seen |= 0x10;
                    break;
                default:
                    // Any index outside 0 to 4 stops decoding with an exception instead of being
                    // skipped.
                    throw new UnknownFieldException(index);
            }
        }
        input.endStructure(descriptor);
        // Example: {"accepted":true,"message":"ok","username":"bob"} gives seen = 1 | 2 | 8 = 11,
        // leaving deviceId and sessionCredential null.
        return new PairingResponse2(seen, accepted, message, deviceId, username, sessionCredential);
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // The array order mirrors the descriptor indices, and the three optional strings get
        // nullable wrappers that match the nullable decoding in deserialize.
        KSerializer deviceIdSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
        KSerializer usernameSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
        KSerializer credentialSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
        return new KSerializer[]{BooleanSerializer.INSTANCE, stringSerializer, deviceIdSerializer, usernameSerializer, credentialSerializer};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
        // Not a generic class: no type parameters
        return new KSerializer[0];
    }
}
