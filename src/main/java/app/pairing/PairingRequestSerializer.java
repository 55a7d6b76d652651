package app.pairing;

import f3.S_2;
import f3.c0_2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;

public final class PairingRequestSerializer implements f3.z_2 {
    public static final PairingRequestSerializer INSTANCE;
    private static final d3.e_2 descriptor;

    static {
        PairingRequestSerializer pairingRequestSerializer = new PairingRequestSerializer();
        INSTANCE = pairingRequestSerializer;
        S_2 serialDescriptor = new S_2(
            "com.lanbeno.protocol.PairingRequest", pairingRequestSerializer, 5);
        serialDescriptor.m("version", true);
        serialDescriptor.m("sessionId", false);
        serialDescriptor.m("pairingToken", false);
        serialDescriptor.m("deviceId", false);
        serialDescriptor.m("deviceName", false);
        descriptor = serialDescriptor;
    }

    @Override
    public b3.a[] childSerializers() {
        b3.a[] serializers = new b3.a[5];
        serializers[0] = f3.E.a;
        c0_2 stringSerializer = c0_2.a;
        serializers[1] = stringSerializer;
        serializers[2] = stringSerializer;
        serializers[3] = stringSerializer;
        serializers[4] = stringSerializer;
        return serializers;
    }

    @Override
    public Object b(e3.b_2 decoder) {
        d3.e_2 descriptor = this.getDescriptor();
        e3.a compositeDecoder = decoder.n(descriptor);
        boolean reading = true;
        int version = 0;
        int seen = 0;
        String sessionId = null;
        String pairingToken = null;
        String deviceId = null;
        String deviceName = null;
        while(reading) {
            int index = compositeDecoder.c(descriptor);
            if(index != -1) {
                switch(index) {
                    case 0: {
                        version = compositeDecoder.u(descriptor, 0);
                        seen |= 1;
                        break;
                    }
                    case 1: {
                        sessionId = compositeDecoder.d(descriptor, 1);
                        seen |= 2;
                        break;
                    }
                    case 2: {
                        pairingToken = compositeDecoder.d(descriptor, 2);
                        seen |= 4;
                        break;
                    }
                    case 3: {
                        deviceId = compositeDecoder.d(descriptor, 3);
                        seen |= 8;
                        break;
                    }
                    case 4: {
                        deviceName = compositeDecoder.d(descriptor, 4);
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
        compositeDecoder.i(descriptor);
        return new PairingRequest(seen, version, sessionId, pairingToken, deviceId, deviceName);
    }

    @Override
    public d3.e_2 getDescriptor() {
        return PairingRequestSerializer.descriptor;
    }

    @Override
    public void a(h3.t_2 encoder, Object value) {
        PairingRequest self = (PairingRequest)value;
        Intrinsics.checkNotNullParameter(self, "value");
        d3.e_2 descriptor = this.getDescriptor();
        h3.t_2 compositeEncoder = encoder.a(descriptor);
        boolean encodeDefaults = compositeEncoder.w(descriptor);
        int version = self.version;
        // The default version is only written when the format asks for defaults
        if(encodeDefaults || version != 1) {
            compositeEncoder.l(0, version, descriptor);
        }
        compositeEncoder.u(descriptor, 1, self.sessionId);
        compositeEncoder.u(descriptor, 2, self.pairingToken);
        compositeEncoder.u(descriptor, 3, self.deviceId);
        compositeEncoder.u(descriptor, 4, self.deviceName);
        compositeEncoder.v(descriptor);
    }
}
