package app.pairing;

import f3.S_2;
import f3.c0_2;
import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;

public final class PairingProfileSerializer implements f3.z_2 {
    public static final PairingProfileSerializer INSTANCE;
    private static final d3.e_2 descriptor;

    static {
        PairingProfileSerializer pairingProfileSerializer = new PairingProfileSerializer();
        INSTANCE = pairingProfileSerializer;
        S_2 serialDescriptor = new S_2(
            "com.lanbeno.protocol.PairingProfile", pairingProfileSerializer, 8);
        serialDescriptor.m("version", true);
        serialDescriptor.m("sessionId", false);
        serialDescriptor.m("host", false);
        serialDescriptor.m("port", false);
        serialDescriptor.m("pairingToken", false);
        serialDescriptor.m("certificateFingerprint", false);
        serialDescriptor.m("expiresAt", false);
        serialDescriptor.m("tlsPinType", true);
        descriptor = serialDescriptor;
    }

    @Override
    public b3.a[] childSerializers() {
        Lazy[] items$delegate = PairingProfile.childSerializers;
        b3.a[] items = new b3.a[8];
        f3.E intSerializer = f3.E.a;
        items[0] = intSerializer;
        c0_2 stringSerializer = c0_2.a;
        items[1] = stringSerializer;
        items[2] = stringSerializer;
        items[3] = intSerializer;
        items[4] = stringSerializer;
        items[5] = stringSerializer;
        items[6] = f3.K_2.a;
        items[7] = (b3.a) items$delegate[7].getValue();
        return items;
    }

    @Override
    public Object b(e3.b_2 decoder) {
        d3.e_2 descriptor = this.getDescriptor();
        e3.a compositeDecoder = decoder.n(descriptor);
        Lazy[] items$delegate = PairingProfile.childSerializers;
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
            int index = compositeDecoder.c(descriptor);
            switch(index) {
                case -1: {
                    reading = false;
                    break;
                }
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
                    host = compositeDecoder.d(descriptor, 2);
                    seen |= 4;
                    break;
                }
                case 3: {
                    port = compositeDecoder.u(descriptor, 3);
                    seen |= 8;
                    break;
                }
                case 4: {
                    pairingToken = compositeDecoder.d(descriptor, 4);
                    seen |= 16;
                    break;
                }
                case 5: {
                    certificateFingerprint = compositeDecoder.d(descriptor, 5);
                    seen |= 0x20;
                    break;
                }
                case 6: {
                    expiresAt = compositeDecoder.t(descriptor, 6);
                    seen |= 0x40;
                    break;
                }
                case 7: {
                    Object value = compositeDecoder.s(descriptor, 7, (b3.a) items$delegate[7].getValue(), tlsPinType);
                    seen |= 0x80;
                    tlsPinType = (FingerprintType)value;
                    break;
                }
                default: {
                    throw new UnknownFieldException(index);
                }
            }
        }
        compositeDecoder.i(descriptor);
        return new PairingProfile(seen, version, sessionId, host, port, pairingToken, certificateFingerprint, expiresAt, tlsPinType);
    }

    @Override
    public d3.e_2 getDescriptor() {
        return PairingProfileSerializer.descriptor;
    }

    @Override
    public void a(h3.t_2 encoder, Object value) {
        PairingProfile self = (PairingProfile)value;
        Intrinsics.checkNotNullParameter(self, "value");
        d3.e_2 descriptor = this.getDescriptor();
        h3.t_2 compositeEncoder = encoder.a(descriptor);
        boolean encodeDefaults = compositeEncoder.w(descriptor);
        int version = self.version;
        // Default values are only written when the format asks for them
        if(encodeDefaults || version != 2) {
            compositeEncoder.l(0, version, descriptor);
        }
        compositeEncoder.u(descriptor, 1, self.sessionId);
        compositeEncoder.u(descriptor, 2, self.host);
        compositeEncoder.l(3, self.port, descriptor);
        compositeEncoder.u(descriptor, 4, self.pairingToken);
        compositeEncoder.u(descriptor, 5, self.certificateFingerprint);
        compositeEncoder.n(descriptor, 6, self.expiresAt);
        boolean encodeDefaults1 = compositeEncoder.w(descriptor);
        FingerprintType tlsPinType = self.tlsPinType;
        if(encodeDefaults1 || tlsPinType != FingerprintType.SPKI_SHA256) {
            compositeEncoder.q(descriptor, 7, (b3.a) PairingProfile.childSerializers[7].getValue(), tlsPinType);
        }
        compositeEncoder.v(descriptor);
    }
}
