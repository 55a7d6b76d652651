package app.update;

import f3.K_2;
import f3.S_2;
import f3.c0_2;

/**
 * Reads and writes OtaUpdatePayload as a structure of 12 elements. Element indexes 0–11 follow the
 * order declared in the static block, and a, b and c must all keep that order.
 */
public final class OtaUpdatePayloadSerializer implements f3.z_2 {
    public static final OtaUpdatePayloadSerializer INSTANCE = new OtaUpdatePayloadSerializer();
    private static final d3.e_2 descriptor;

    static {
        // 12 is the element count and must equal the number of m calls below.
        S_2 pluginGeneratedSerialDescriptor = new S_2("com.lanbeno.core.common.update.OtaUpdatePayload", INSTANCE, 12);
        pluginGeneratedSerialDescriptor.m("schema", false);
        pluginGeneratedSerialDescriptor.m("packageName", false);
        pluginGeneratedSerialDescriptor.m("versionCode", false);
        pluginGeneratedSerialDescriptor.m("versionName", false);
        pluginGeneratedSerialDescriptor.m("minimumSdk", false);
        pluginGeneratedSerialDescriptor.m("apkUrl", false);
        pluginGeneratedSerialDescriptor.m("apkSha256", false);
        pluginGeneratedSerialDescriptor.m("apkSizeBytes", false);
        pluginGeneratedSerialDescriptor.m("issuedAtEpochSeconds", false);
        pluginGeneratedSerialDescriptor.m("expiresAtEpochSeconds", false);
        // true marks the two notes as optional; the other ten elements are required.
        pluginGeneratedSerialDescriptor.m("releaseNotesAr", true);
        pluginGeneratedSerialDescriptor.m("releaseNotesEn", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void a(h3.t_2 structureEncoder, Object value) {
        OtaUpdatePayload otaUpdatePayload = (OtaUpdatePayload) value;
        H2.k_2.e(otaUpdatePayload, "value");
        d3.e_2 descriptor2 = OtaUpdatePayloadSerializer.descriptor;
        h3.t_2 beginStructure = structureEncoder.a(descriptor2);
        beginStructure.l(0, otaUpdatePayload.schema, descriptor2);
        beginStructure.u(descriptor2, 1, otaUpdatePayload.packageName);
        beginStructure.n(descriptor2, 2, otaUpdatePayload.versionCode);
        beginStructure.u(descriptor2, 3, otaUpdatePayload.versionName);
        beginStructure.l(4, otaUpdatePayload.minimumSdk, descriptor2);
        beginStructure.u(descriptor2, 5, otaUpdatePayload.apkUrl);
        beginStructure.u(descriptor2, 6, otaUpdatePayload.apkSha256);
        beginStructure.n(descriptor2, 7, otaUpdatePayload.apkSizeBytes);
        beginStructure.n(descriptor2, 8, otaUpdatePayload.issuedAtEpochSeconds);
        beginStructure.n(descriptor2, 9, otaUpdatePayload.expiresAtEpochSeconds);
        // Optional notes are written only when not default or when defaults are encoded
        boolean encodeDefaultsAr = beginStructure.w(descriptor2);
        String releaseNotesAr = otaUpdatePayload.releaseNotesAr;
        // "" is the default. With defaults off an empty note is omitted, and decoding restores ""
        // anyway.
        if (encodeDefaultsAr || !H2.k_2.a(releaseNotesAr, "")) {
            beginStructure.u(descriptor2, 10, releaseNotesAr);
        }
        boolean encodeDefaultsEn = beginStructure.w(descriptor2);
        String releaseNotesEn = otaUpdatePayload.releaseNotesEn;
        if (encodeDefaultsEn || !H2.k_2.a(releaseNotesEn, "")) {
            beginStructure.u(descriptor2, 11, releaseNotesEn);
        }
        beginStructure.v(descriptor2);
    }

    @Override
    public final Object b(e3.b_2 structureDecoder) {
        d3.e_2 descriptor2 = OtaUpdatePayloadSerializer.descriptor;
        e3.a beginStructure = structureDecoder.n(descriptor2);
        // Each decoded element sets bit 1 << index; for example, versionCode (index 2) sets 4. The
        // payload constructor checks the low ten bits.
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
            int decodeElementIndex = beginStructure.c(descriptor2);
            switch (decodeElementIndex) {
                // -1 marks the end of the structure.
                case -1:
                    reading = false;
                    continue;
                case 0:
                    schema = beginStructure.u(descriptor2, 0);
                    seen |= 1;
                    continue;
                case 1:
                    packageName = beginStructure.d(descriptor2, 1);
                    seen |= 2;
                    continue;
                case 2:
                    versionCode = beginStructure.t(descriptor2, 2);
                    seen |= 4;
                    continue;
                case 3:
                    versionName = beginStructure.d(descriptor2, 3);
                    seen |= 8;
                    continue;
                case 4:
                    minimumSdk = beginStructure.u(descriptor2, 4);
                    seen |= 16;
                    continue;
                case 5:
                    apkUrl = beginStructure.d(descriptor2, 5);
                    seen |= 32;
                    continue;
                case 6:
                    apkSha256 = beginStructure.d(descriptor2, 6);
                    seen |= 64;
                    continue;
                case 7:
                    apkSizeBytes = beginStructure.t(descriptor2, 7);
                    seen |= 128;
                    continue;
                case 8:
                    issuedAtEpochSeconds = beginStructure.t(descriptor2, 8);
                    seen |= 256;
                    continue;
                case 9:
                    expiresAtEpochSeconds = beginStructure.t(descriptor2, 9);
                    seen |= 512;
                    continue;
                case 10:
                    releaseNotesAr = beginStructure.d(descriptor2, 10);
                    seen |= 1024;
                    continue;
                case 11:
                    releaseNotesEn = beginStructure.d(descriptor2, 11);
                    seen |= 2048;
                    continue;
                default:
                    // Any index outside 0–11 throws b3.e_2 carrying that index.
                    throw new b3.e_2(decodeElementIndex);
            }
        }
        beginStructure.i(descriptor2);
        // Absent notes are still null here; the constructor replaces them with "" based on the
        // bits in seen.
        return new OtaUpdatePayload(seen, schema, packageName, versionCode, versionName, minimumSdk, apkUrl, apkSha256,
                apkSizeBytes, issuedAtEpochSeconds, expiresAtEpochSeconds, releaseNotesAr, releaseNotesEn);
    }

    @Override
    public final b3.a[] c() {
        // One entry per element, in the same index order used by a and b.
        return new b3.a[]{f3.E.a, c0_2.a, K_2.a, c0_2.a, f3.E.a, c0_2.a, c0_2.a, K_2.a, K_2.a, K_2.a, c0_2.a, c0_2.a};
    }

    @Override
    public final d3.e_2 d() {
        return descriptor;
    }
}
