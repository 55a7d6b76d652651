/*
 * Turns a pairing string into a validated PairingProfile; the string is either a URI with a custom
 * scheme or a JSON object. Input is rejected when it is oversized or malformed, repeats a field,
 * lacks a field, has an extra field, or fails the value checks. parse chooses its branch by the
 * URI prefix, builds the profile, then calls validate with a clock reading taken once at the
 * start. An InvalidResult becomes an IllegalArgumentException that carries its message. Each
 * version must match its field-name set exactly, and JSON is decoded through the shared Json
 * instance and PairingProfile's serializer.
 */
package app.pairing;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.sequences.Sequence;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlin.jvm.internal.Intrinsics;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class PairingProfileParser {
    /**
     * These are the version 1 keys, and V2_FIELDS adds tlsPinType to them. Each set is compared
     * with equals against the received keys, so order does not matter, but every name must be
     * present and no other may appear.
     */
    public static final Set BASE_FIELDS;
    public static final LinkedHashSet V2_FIELDS;
    public static final Json json;

    static {
        BASE_FIELDS = SetsKt.setOf(
            new String[]{"version", "sessionId", "host", "port", "pairingToken", "certificateFingerprint", "expiresAt"});
        LinkedHashSet linkedHashSet = new LinkedHashSet(
            MapsKt.mapCapacity(BASE_FIELDS.size() + 1));
        linkedHashSet.addAll(BASE_FIELDS);
        linkedHashSet.add("tlsPinType");
        V2_FIELDS = linkedHashSet;
        // The codec comes from JsonCodec and serves both to parse text into a tree and to decode
        // that tree into a profile.
        json = JsonCodec.json;
    }

    public static PairingProfile parse(String raw) {
        try {
            // The clock is read once, so the expiry and window checks in validate both use the
            // same instant.
            long nowMillis = System.currentTimeMillis();
            Intrinsics.checkNotNullParameter(raw, "value");
            // Input longer than 4096 characters is rejected before any parsing.
            if(raw.length() > 0x1000) {
                throw new IllegalArgumentException("Pairing profile is too large");
            }
            PairingProfile profile;
            if(raw.startsWith("lanbeno://")) {
                // The URI branch starts from the version 2 field set and narrows it only when
                // version is 1.
                Set allowedFields = PairingProfileParser.V2_FIELDS;
                // new URI throws a checked URISyntaxException on bad syntax, and the catch at the
                // end rethrows it unchanged.
                URI uri = new URI(raw);
                if(!Intrinsics.areEqual(uri.getScheme(), "lanbeno")) {
                    throw new IllegalArgumentException("Invalid LanbeNo URI");
                }
                if(!Intrinsics.areEqual(uri.getHost(), "connect")) {
                    throw new IllegalArgumentException("Invalid LanbeNo URI");
                }
                Map fields = new LinkedHashMap();
                // A URI without a query yields an empty string. Its one empty part is dropped as
                // blank, so the missing version is reported below.
                String rawQuery = uri.getRawQuery();
                if(rawQuery == null) {
                    rawQuery = "";
                }
                Iterable queryParts = StringsKt.split(rawQuery, new char[]{'&'}, false, 0);
                Collection nonBlankParts = new ArrayList();
                for(Object part : queryParts) {
                    String it = (String)part;
                    if(!StringsKt.isBlank(it)) {
                        nonBlankParts.add(part);
                    }
                }
                for(Object element : ((List)nonBlankParts)) {
                    // Splits on the first = only, so a=b=c gives key a and value b=c. A part with
                    // no = throws, while a= gives an empty value.
                    List parts = StringsKt.split(((String)element), new char[]{'='}, false, 2);
                    if(parts.size() != 2) {
                        throw new IllegalArgumentException("Malformed query parameter");
                    }
                    // Key and value are decoded after splitting, so an encoded %3D or %26 stays
                    // inside its value. URLDecoder also turns + into a space.
                    String key = URLDecoder.decode(((String)parts.get(0)), StandardCharsets.UTF_8.name());
                    Intrinsics.checkNotNullExpressionValue(key, "decode(...)");
                    String value = URLDecoder.decode(((String)parts.get(1)), StandardCharsets.UTF_8.name());
                    Intrinsics.checkNotNullExpressionValue(value, "decode(...)");
                    // put returns the earlier value, so a repeated key is rejected even when both
                    // values are equal.
                    if(fields.put(key, value) != null) {
                        throw new IllegalArgumentException("Duplicate profile field");
                    }
                }
                String versionText = (String)fields.get("version");
                Integer parsedVersion;
                // Version must be present and must be whole decimal text, so a value such as 2.0
                // fails here.
                if(versionText == null || (parsedVersion = StringsKt.toIntOrNull(versionText)) == null) {
                    throw new IllegalArgumentException("Invalid profile version");
                }
                int version = parsedVersion.intValue();
                // 1 selects BASE_FIELDS, 2 keeps V2_FIELDS, and any other number throws.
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
                String sessionId = (String)MapsKt.getValue(fields, "sessionId");
                String host = (String)MapsKt.getValue(fields, "host");
                // parseInt and parseLong throw NumberFormatException on non-numeric text. That is
                // a subclass of IllegalArgumentException, so callers see the same exception type
                // as for the other errors.
                int port = Integer.parseInt(((String)MapsKt.getValue(fields, "port")));
                String pairingToken = (String)MapsKt.getValue(fields, "pairingToken");
                // Only this branch lowercases the fingerprint. The JSON branch keeps its case, and
                // validate accepts hex digits in either case.
                String certificateFingerprint = ((String)MapsKt.getValue(fields, "certificateFingerprint")).toLowerCase(Locale.ROOT);
                long expiresAt = Long.parseLong(((String)MapsKt.getValue(fields, "expiresAt")));
                FingerprintType tlsPinType;
                // Version 1 URIs carry no pin type, so the certificate pin is implied.
                if(version == 1) {
                    tlsPinType = FingerprintType.CERTIFICATE_SHA256;
                }
                else {
                    String pinTypeName = (String)MapsKt.getValue(fields, "tlsPinType");
                    Object pinTypeResult;
                    try {
                        // valueOf needs the exact constant name, so a name with different case
                        // fails, and every failure is mapped to one fixed message.
                        pinTypeResult = FingerprintType.valueOf(pinTypeName);
                    }
                    catch(Throwable e) {
                        pinTypeResult = e;
                    }
                    if(pinTypeResult instanceof Throwable) {
                        throw new IllegalArgumentException("Invalid TLS pin type");
                    }
                    tlsPinType = (FingerprintType)pinTypeResult;
                }
                profile = new PairingProfile(version, sessionId, host, port, pairingToken, certificateFingerprint, expiresAt, tlsPinType);
            }
            else {
                Set allowedFields;
                // parseToJsonElement throws for invalid JSON. Arrays and primitives parse but fail
                // the object check.
                JsonElement element = PairingProfileParser.json.parseToJsonElement(raw);
                JsonObject jsonElement = element instanceof JsonObject ? ((JsonObject)element) : null;
                if(jsonElement == null) {
                    throw new IllegalArgumentException("Pairing profile must be a JSON object");
                }
                JsonElement versionElement = jsonElement.get("version");
                String versionText;
                Integer parsedVersion;
                // The version is read from the element's JSON text. A quoted "2" keeps its quotes
                // and fails toIntOrNull, so only a bare integer literal such as 2 passes.
                if(versionElement == null || (versionText = versionElement.toString()) == null || (parsedVersion = StringsKt.toIntOrNull(versionText)) == null) {
                    throw new IllegalArgumentException("Invalid profile version");
                }
                int version = parsedVersion.intValue();
                // Same version-to-field-set mapping as the URI branch.
                if(version != 1) {
                    if(version != 2) {
                        throw new IllegalArgumentException("Unsupported profile version");
                    }
                    allowedFields = PairingProfileParser.V2_FIELDS;
                }
                else {
                    allowedFields = PairingProfileParser.BASE_FIELDS;
                }
                // Exact key-set equality rejects missing keys and unknown keys alike.
                if(!Intrinsics.areEqual(jsonElement.keySet(), allowedFields)) {
                    throw new IllegalArgumentException("Missing or unknown profile fields");
                }
                // Every field name has to occur exactly once in the raw text
                for(Object field : ((Iterable)allowedFields)) {
                    String key = (String)field;
                    Intrinsics.checkNotNullParameter(key, "literal");
                    String quotedKey = Pattern.quote(key);
                    // Matches the quoted name, escaped by Pattern.quote, followed by optional
                    // whitespace and a colon. A count of two means the text repeated a key, which
                    // the parsed object cannot show because it holds one entry per key.
                    Regex pattern = new Regex("\\\"" + quotedKey + "\\\"\\s*:");
                    if(raw.length() < 0) {
                        throw new IndexOutOfBoundsException("Start index out of bounds: " + 0 + ", input length: " + raw.length());
                    }
                    Sequence matchSource = pattern.findAll(raw, 0);
                    int count = 0;
                    Iterator matchIterator = matchSource.iterator();
                    while(matchIterator.hasNext()) {
                        matchIterator.next();
                        if(++count < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                    // Zero matches also fail. That happens, for example, when a key is spelled
                    // with a JSON escape that the parser decoded but the literal pattern does not
                    // match.
                    if(count != 1) {
                        throw new IllegalArgumentException("Duplicate profile field");
                    }
                }
                KSerializer deserializer = PairingProfile.Companion.serializer();
                Intrinsics.checkNotNullParameter(deserializer, "deserializer");
                // The already parsed object is decoded through the serializer, so a version 1
                // object, which has no tlsPinType, first gets the SPKI_SHA256 default.
                PairingProfile pairingProfile = (PairingProfile)PairingProfileParser.json.decodeFromJsonElement(deserializer, jsonElement);
                // A version 1 profile is rebuilt with CERTIFICATE_SHA256 in place of that default.
                // Version 2 objects always contain tlsPinType because of the key-set check, so
                // they keep the decoded value.
                profile = version == 1 ? new PairingProfile(pairingProfile.version, pairingProfile.sessionId, pairingProfile.host, pairingProfile.port, pairingProfile.pairingToken, pairingProfile.certificateFingerprint, pairingProfile.expiresAt, FingerprintType.CERTIFICATE_SHA256) : pairingProfile;
            }
            // Both branches end here, so profiles from either branch pass the same value checks.
            ValidationResult validationResult = PairingProfileParser.validate(profile, nowMillis);
            ValidationSuccess validationSuccess = ValidationSuccess.INSTANCE;
            if(validationResult.equals(validationSuccess)) {
                return profile;
            }
            if(validationResult instanceof InvalidResult) {
                String message = ((InvalidResult)validationResult).message;
                throw new IllegalArgumentException(message);
            }
            // Reached only if validate returns a result type other than ValidationSuccess or
            // InvalidResult.
            throw new NoWhenBranchMatchedException();
        }
        catch(Throwable thrown) {
            // Rethrows checked exceptions, such as URISyntaxException or URLDecoder's
            // UnsupportedEncodingException, unchanged and unwrapped, even though parse declares
            // none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs the checks in a fixed order and returns the first failure's message, so a profile that
     * breaks several rules reports only the earliest one.
     */
    public static ValidationResult validate(PairingProfile pairingProfile, long nowMillis) {
        Intrinsics.checkNotNullParameter(pairingProfile, "profile");
        if(pairingProfile.version < 1 || pairingProfile.version >= 3) {
            return new InvalidResult("Unsupported profile version");
        }
        if(pairingProfile.version == 1 && pairingProfile.tlsPinType != FingerprintType.CERTIFICATE_SHA256) {
            return new InvalidResult("Legacy profiles require a certificate SHA-256 pin");
        }
        // Session IDs take 22 to 128 characters and tokens 43 to 256, both drawn only from
        // letters, digits, underscore and hyphen. Ports run 1 to 65535, and fingerprints are
        // exactly 64 hex digits.
        if(!Pattern.compile("[A-Za-z0-9_-]{22,128}").matcher(pairingProfile.sessionId).matches()) {
            return new InvalidResult("Invalid session ID");
        }
        if(!Pattern.compile("[A-Za-z0-9_-]{43,256}").matcher(pairingProfile.pairingToken).matches()) {
            return new InvalidResult("Invalid pairing token");
        }
        // Whether the host is accepted is left entirely to PrivateAddressChecker.
        if(!PrivateAddressChecker.isPrivateAddress(pairingProfile.host)) {
            return new InvalidResult("Host must be a private IPv4 address");
        }
        if(pairingProfile.port < 1 || pairingProfile.port >= 0x10000) {
            return new InvalidResult("Invalid port");
        }
        if(!Pattern.compile("[0-9a-fA-F]{64}").matcher(
            pairingProfile.certificateFingerprint).matches()) {
            return new InvalidResult("Invalid TLS pin fingerprint");
        }
        // An expiresAt equal to now already counts as expired.
        if(pairingProfile.expiresAt <= nowMillis) {
            return new InvalidResult("Pairing profile has expired");
        }
        // The expiry may lie at most 600000 ms ahead. Example: with now at 1000000, expiresAt
        // 1600000 leaves 600000 and passes, while 1600001 is rejected as too long.
        return pairingProfile.expiresAt - nowMillis > 600000L ? new InvalidResult(
            "Pairing validity is too long") : ValidationSuccess.INSTANCE;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers put throw in front of the call.
        throw (T) thrown;
    }
}
