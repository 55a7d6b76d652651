package app.pairing;

import f3.S_2;
import f3.c0_2;

/**
 * Field indexes 0 to 4 follow the descriptor order and map to the seen bits 1, 2, 4, 8 and 0x10
 * that the PairingResponse2 constructor checks.
 */
public final class PairingResponseSerializer implements f3.z_2 {
    public static final PairingResponseSerializer INSTANCE = new PairingResponseSerializer();
    private static final d3.e_2 descriptor;

    static {
        // The count must match the five m calls below. The boolean marks an element optional, so
        // accepted and message must be present and the other three may be omitted.
        S_2 serialDescriptor = new S_2("com.lanbeno.protocol.PairingResponse", INSTANCE, 5);
        serialDescriptor.m("accepted", false);
        serialDescriptor.m("message", false);
        serialDescriptor.m("deviceId", true);
        serialDescriptor.m("username", true);
        serialDescriptor.m("sessionCredential", true);
        descriptor = serialDescriptor;
    }

    @Override
    public final void a(h3.t_2 encoder, Object value) {
        PairingResponse2 response = (PairingResponse2) value;
        d3.e_2 descriptor = PairingResponseSerializer.descriptor;
        h3.t_2 output = encoder.a(descriptor);
        // Indexes 0 and 1 are required and are written without a condition.
        output.c(descriptor, 0, response.accepted);
        output.u(descriptor, 1, response.message);
        // Optional fields are written when set or when defaults are to be encoded.
        boolean encodeDeviceId = output.w(descriptor);
        String deviceId = response.deviceId;
        if (encodeDeviceId || deviceId != null) {
            output.p(descriptor, 2, c0_2.a, deviceId);
        }
        boolean encodeUsername = output.w(descriptor);
        String username = response.username;
        if (encodeUsername || username != null) {
            output.p(descriptor, 3, c0_2.a, username);
        }
        boolean encodeCredential = output.w(descriptor);
        String sessionCredential = response.sessionCredential;
        if (encodeCredential || sessionCredential != null) {
            output.p(descriptor, 4, c0_2.a, sessionCredential);
        }
        output.v(descriptor);
    }

    @Override
    public final Object b(e3.b_2 decoder) {
        d3.e_2 descriptor = PairingResponseSerializer.descriptor;
        e3.a input = decoder.n(descriptor);
        // Each decoded index sets its own bit, so the constructor can reject missing required
        // fields and null out optional ones that were never read.
        int seen = 0;
        boolean accepted = false;
        String message = null;
        String deviceId = null;
        String username = null;
        String sessionCredential = null;
        boolean reading = true;
        while (reading) {
            int index = input.c(descriptor);
            switch (index) {
                // Index -1 ends the object. Any index outside 0 to 4 throws b3.e_2.
                case -1:
                    reading = false;
                    break;
                case 0:
                    accepted = input.o(descriptor, 0);
                    seen |= 1;
                    break;
                case 1:
                    message = input.d(descriptor, 1);
                    seen |= 2;
                    break;
                case 2:
                    deviceId = (String) input.z(descriptor, 2, c0_2.a, deviceId);
                    seen |= 4;
                    break;
                case 3:
                    username = (String) input.z(descriptor, 3, c0_2.a, username);
                    seen |= 8;
                    break;
                case 4:
                    sessionCredential = (String) input.z(descriptor, 4, c0_2.a, sessionCredential);
                    seen |= 0x10;
                    break;
                default:
                    throw new b3.e_2(index);
            }
        }
        input.i(descriptor);
        return new PairingResponse2(seen, accepted, message, deviceId, username, sessionCredential);
    }

    @Override
    public final b3.a[] c() {
        c0_2 stringSerializer = c0_2.a;
        b3.a deviceIdSerializer = Z.d_2.t0(stringSerializer);
        b3.a usernameSerializer = Z.d_2.t0(stringSerializer);
        b3.a credentialSerializer = Z.d_2.t0(stringSerializer);
        return new b3.a[]{f3.f_2.a, stringSerializer, deviceIdSerializer, usernameSerializer, credentialSerializer};
    }

    @Override
    public final d3.e_2 d() {
        return descriptor;
    }
}
