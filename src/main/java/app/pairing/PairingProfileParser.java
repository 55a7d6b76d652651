package app.pairing;

import app.ui.MainScreenKt;
import kotlin.jvm.internal.Intrinsics;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class PairingProfileParser {
    public static final Set BASE_FIELDS;
    public static final LinkedHashSet V2_FIELDS;
    public static final g3.r_2 json;

    static {
        BASE_FIELDS = Y2.a.C(
            new String[]{"version", "sessionId", "host", "port", "pairingToken", "certificateFingerprint", "expiresAt"});
        LinkedHashSet linkedHashSet = new LinkedHashSet(
            u2.x_2.K(BASE_FIELDS.size() + 1));
        linkedHashSet.addAll(BASE_FIELDS);
        linkedHashSet.add("tlsPinType");
        V2_FIELDS = linkedHashSet;
        json = MainScreenKt.createJson(new O2.l_2(18));
    }

    public static PairingProfile parse(String raw) {
        try {
            long nowMillis = System.currentTimeMillis();
            Intrinsics.checkNotNullParameter(raw, "value");
            if(raw.length() > 0x1000) {
                throw new IllegalArgumentException("Pairing profile is too large");
            }
            PairingProfile profile;
            if(raw.startsWith("lanbeno://")) {
                Set allowedFields = PairingProfileParser.V2_FIELDS;
                URI uri = new URI(raw);
                if(!Intrinsics.areEqual(uri.getScheme(), "lanbeno")) {
                    throw new IllegalArgumentException("Invalid LanbeNo URI");
                }
                if(!Intrinsics.areEqual(uri.getHost(), "connect")) {
                    throw new IllegalArgumentException("Invalid LanbeNo URI");
                }
                Map fields = new LinkedHashMap();
                String rawQuery = uri.getRawQuery();
                if(rawQuery == null) {
                    rawQuery = "";
                }
                Iterable queryParts = P2.m_2.w0(rawQuery, new char[]{}, 6);
                Collection nonBlankParts = new ArrayList();
                for(Object part : queryParts) {
                    String it = (String)part;
                    if(!P2.m_2.u0(it)) {
                        nonBlankParts.add(part);
                    }
                }
                for(Object element : ((List)nonBlankParts)) {
                    List parts = P2.m_2.w0(((String)element), new char[]{}, 2);
                    if(parts.size() != 2) {
                        throw new IllegalArgumentException("Malformed query parameter");
                    }
                    String key = URLDecoder.decode(((String)parts.get(0)), StandardCharsets.UTF_8.name());
                    Intrinsics.checkNotNullExpressionValue(key, "decode(...)");
                    String value = URLDecoder.decode(((String)parts.get(1)), StandardCharsets.UTF_8.name());
                    Intrinsics.checkNotNullExpressionValue(value, "decode(...)");
                    if(fields.put(key, value) != null) {
                        throw new IllegalArgumentException("Duplicate profile field");
                    }
                }
                String versionText = (String)fields.get("version");
                Integer parsedVersion;
                if(versionText == null || (parsedVersion = P2.t_2.i0(versionText)) == null) {
                    throw new IllegalArgumentException("Invalid profile version");
                }
                int version = parsedVersion.intValue();
                if(version != 1) {
                    if(version != 2) {
                        throw new IllegalArgumentException("Unsupported profile version");
                    }
                }
                else {
                    allowedFields = PairingProfileParser.BASE_FIELDS;
                }
                if(!Intrinsics.areEqual(fields.keySet(), allowedFields)) {
                    throw new IllegalArgumentException("Missing or unknown profile fields");
                }
                String sessionId = (String)u2.x_2.J("sessionId", fields);
                String host = (String)u2.x_2.J("host", fields);
                int port = Integer.parseInt(((String)u2.x_2.J("port", fields)));
                String pairingToken = (String)u2.x_2.J("pairingToken", fields);
                String certificateFingerprint = ((String)u2.x_2.J("certificateFingerprint", fields)).toLowerCase(Locale.ROOT);
                long expiresAt = Long.parseLong(((String)u2.x_2.J("expiresAt", fields)));
                FingerprintType tlsPinType;
                if(version == 1) {
                    tlsPinType = FingerprintType.CERTIFICATE_SHA256;
                }
                else {
                    String pinTypeName = (String)u2.x_2.J("tlsPinType", fields);
                    Object pinTypeResult;
                    try {
                        pinTypeResult = FingerprintType.valueOf(pinTypeName);
                    }
                    catch(Throwable e) {
                        pinTypeResult = t2.a.b(e);
                    }
                    if(t2.l_2.a(pinTypeResult) != null) {
                        throw new IllegalArgumentException("Invalid TLS pin type");
                    }
                    tlsPinType = (FingerprintType)pinTypeResult;
                }
                profile = new PairingProfile(version, sessionId, host, port, pairingToken, certificateFingerprint, expiresAt, tlsPinType);
            }
            else {
                Set allowedFields;
                g3.m_2 element = (g3.m_2)PairingProfileParser.json.a(g3.o_2.a_2, raw);
                g3.y_2 jsonElement = element instanceof g3.y_2 ? ((g3.y_2)element) : null;
                if(jsonElement == null) {
                    throw new IllegalArgumentException("Pairing profile must be a JSON object");
                }
                g3.m_2 versionElement = (g3.m_2)jsonElement.get("version");
                String versionText;
                Integer parsedVersion;
                if(versionElement == null || (versionText = versionElement.toString()) == null || (parsedVersion = P2.t_2.i0(versionText)) == null) {
                    throw new IllegalArgumentException("Invalid profile version");
                }
                int version = parsedVersion.intValue();
                if(version != 1) {
                    if(version != 2) {
                        throw new IllegalArgumentException("Unsupported profile version");
                    }
                    allowedFields = PairingProfileParser.V2_FIELDS;
                }
                else {
                    allowedFields = PairingProfileParser.BASE_FIELDS;
                }
                if(!Intrinsics.areEqual(jsonElement.d.keySet(), allowedFields)) {
                    throw new IllegalArgumentException("Missing or unknown profile fields");
                }
                // Every field name has to occur exactly once in the raw text
                for(Object field : ((Iterable)allowedFields)) {
                    String key = (String)field;
                    Intrinsics.checkNotNullParameter(key, "literal");
                    String quotedKey = Pattern.quote(key);
                    P2.l_2 pattern = new P2.l_2("\\\"" + quotedKey + "");
                    if(raw.length() < 0) {
                        throw new IndexOutOfBoundsException("Start index out of bounds: " + 0 + ", input length: " + raw.length());
                    }
                    P2.j_2 matchSource = new P2.j_2(0, pattern, raw);
                    int count = 0;
                    O2.f_2 matchIterator = new O2.f_2(new O2.e_2(
                        matchSource, P2.k_2.l));
                    while(matchIterator.hasNext()) {
                        matchIterator.next();
                        if(++count < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                    if(count != 1) {
                        throw new IllegalArgumentException("Duplicate profile field");
                    }
                }
                b3.a deserializer = PairingProfile.Companion.serializer();
                Intrinsics.checkNotNullParameter(deserializer, "deserializer");
                PairingProfile pairingProfile = (PairingProfile)new h3.n_2(PairingProfileParser.json, jsonElement, null, 12).w(deserializer);
                profile = version == 1 ? new PairingProfile(pairingProfile.version, pairingProfile.sessionId, pairingProfile.host, pairingProfile.port, pairingProfile.pairingToken, pairingProfile.certificateFingerprint, pairingProfile.expiresAt, FingerprintType.CERTIFICATE_SHA256) : pairingProfile;
            }
            ValidationResult validationResult = PairingProfileParser.validate(profile, nowMillis);
            ValidationSuccess validationSuccess = ValidationSuccess.INSTANCE;
            if(validationResult.equals(validationSuccess)) {
                return profile;
            }
            if(validationResult instanceof InvalidResult) {
                String message = ((InvalidResult)validationResult).message;
                throw new IllegalArgumentException(message);
            }
            throw new S2.r_2();
        }
        catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static ValidationResult validate(PairingProfile pairingProfile, long nowMillis) {
        Intrinsics.checkNotNullParameter(pairingProfile, "profile");
        if(pairingProfile.version < 1 || pairingProfile.version >= 3) {
            return new InvalidResult("Unsupported profile version");
        }
        if(pairingProfile.version == 1 && pairingProfile.tlsPinType != FingerprintType.CERTIFICATE_SHA256) {
            return new InvalidResult("Legacy profiles require a certificate SHA-256 pin");
        }
        if(!Pattern.compile("").matcher(pairingProfile.sessionId).matches()) {
            return new InvalidResult("Invalid session ID");
        }
        if(!Pattern.compile("").matcher(pairingProfile.pairingToken).matches()) {
            return new InvalidResult("Invalid pairing token");
        }
        if(!PrivateAddressChecker.isPrivateAddress(pairingProfile.host)) {
            return new InvalidResult("Host must be a private IPv4 address");
        }
        if(pairingProfile.port < 1 || pairingProfile.port >= 0x10000) {
            return new InvalidResult("Invalid port");
        }
        if(!Pattern.compile("").matcher(
            pairingProfile.certificateFingerprint).matches()) {
            return new InvalidResult("Invalid TLS pin fingerprint");
        }
        if(pairingProfile.expiresAt <= nowMillis) {
            return new InvalidResult("Pairing profile has expired");
        }
        return pairingProfile.expiresAt - nowMillis > 600000L ? new InvalidResult(
            "Pairing validity is too long") : ValidationSuccess.INSTANCE;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
