/*
 * Checks a decoded update manifest against fixed limits and against the caller's package name and
 * clock. In `validatePayload`, the structural checks are nested; any of them failing falls through
 * to the single `PAYLOAD_INVALID` at the end. Expiry, package mismatch, digest format and URL
 * shape each get their own `VerificationReason`, but only once the structural checks pass. The
 * class also holds a shared `Json` instance and a Base64 helper that turns any decoding error into
 * a caller-chosen reason.
 */
package app.update;

import app.util.AppUtils;
import app.util.LambdaGroup;
import java.net.URI;
import java.util.Base64;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;

/**
 * Static checks on a parsed payload. Every rejection throws VerificationException through fail.
 */
public abstract class PayloadValidator {
    /**
     * Shared `Json` instance built once by `AppUtils.buildJson`.
     */
    public static final Json json = AppUtils.buildJson(new LambdaGroup(17));
    /**
     * Whole-string match needing at least two dot-separated segments, each starting with a letter:
     * `a.b_1` matches, while `app` and `1a.b` do not.
     */
    public static final Regex packageNamePattern = new Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");
    /**
     * Exactly 64 hex digits in either case, which is the text form of a 32-byte SHA-256 digest.
     */
    public static final Regex sha256Pattern = new Regex("[0-9a-fA-F]{64}");

    public static byte[] decodeBase64OrThrow(String str, VerificationReason updateFailureReason) {
        Object decoded;
        try {
            decoded = Base64.getDecoder().decode(str);
        } catch (Throwable th) {
            decoded = ResultKt.createFailure(th);
        }
        if (decoded instanceof Result.Failure) {
            fail(updateFailureReason);
            // Unreachable, because `fail` always throws; it only satisfies Java's flow analysis.
            throw null;
        }
        Intrinsics.checkNotNullExpressionValue(decoded, "getOrElse(...)");
        return (byte[]) decoded;
    }

    public static void fail(VerificationReason updateFailureReason) {
        throw new VerificationException(updateFailureReason);
    }

    /**
     * `str` is the package name the payload must name, and `nowEpochSeconds` is the current time
     * used for the issue and expiry checks.
     */
    public static void validatePayload(OtaUpdatePayload otaUpdatePayload, String str, long nowEpochSeconds) {
        int schema = otaUpdatePayload.schema;
        VerificationReason payloadInvalid = VerificationReason.PAYLOAD_INVALID;
        if (schema == 1) {
            String packageName = otaUpdatePayload.packageName;
            // The version code must be strictly positive.
            if (packageNamePattern.matches(packageName) && otaUpdatePayload.versionCode > 0L) {
                String versionName = otaUpdatePayload.versionName;
                // The version name must not be blank and must be at most 100 characters.
                if (!StringsKt.isBlank(versionName) && versionName.length() <= 100) {
                    int minimumSdk = otaUpdatePayload.minimumSdk;
                    // Accepts `minimumSdk` values from 1 to 100 inclusive.
                    if (1 <= minimumSdk && minimumSdk < 101) {
                        long apkSizeBytes = otaUpdatePayload.apkSizeBytes;
                        // Same size range that `ApkDownloader` enforces again before fetching.
                        if (1L <= apkSizeBytes && apkSizeBytes < 262144001L) {
                            long issued = otaUpdatePayload.issuedAtEpochSeconds;
                            if (issued > 0L) {
                                long expires = otaUpdatePayload.expiresAtEpochSeconds;
                                // Validity of at most 90 days, with 300 seconds of clock skew allowed
                                if (expires > issued && expires - issued <= 7776000L && issued <= nowEpochSeconds + 300L) {
                                    // With expires = 5000, a clock reading of 5300 still passes
                                    // and 5301 fails as `MANIFEST_EXPIRED`. An issue time more
                                    // than 300 seconds in the future already failed above as
                                    // `PAYLOAD_INVALID`.
                                    if (nowEpochSeconds > expires + 300L) {
                                        fail(VerificationReason.MANIFEST_EXPIRED);
                                        throw null;
                                    }
                                    // A null `str` never equals the package name, so it is
                                    // reported as `PACKAGE_MISMATCH`.
                                    if (!packageName.equals(str)) {
                                        fail(VerificationReason.PACKAGE_MISMATCH);
                                        throw null;
                                    }
                                    if (!sha256Pattern.matches(otaUpdatePayload.apkSha256)) {
                                        fail(VerificationReason.HASH_INVALID);
                                        throw null;
                                    }
                                    Object obj;
                                    try {
                                        // A syntax error in the URL string is caught and reported
                                        // as `URL_INVALID` rather than escaping as a
                                        // `URISyntaxException`.
                                        obj = new URI(otaUpdatePayload.apkUrl);
                                    } catch (Throwable th) {
                                        obj = ResultKt.createFailure(th);
                                    }
                                    Throwable error = obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null;
                                    VerificationReason urlInvalid = VerificationReason.URL_INVALID;
                                    if (error != null) {
                                        fail(urlInvalid);
                                        throw null;
                                    }
                                    URI uri = (URI) obj;
                                    // The scheme is compared ignoring case, so `HTTPS` passes and
                                    // `http` fails. The URL also needs a non-blank host and no
                                    // user info or fragment; a query string is allowed.
                                    if (StringsKt.equals(uri.getScheme(), "https", true)) {
                                        String host = uri.getHost();
                                        if (host != null && !StringsKt.isBlank(host) && uri.getUserInfo() == null
                                                && uri.getFragment() == null) {
                                            // Each note may be at most 8192 characters; a longer
                                            // one fails as `PAYLOAD_INVALID`, not `URL_INVALID`.
                                            if (otaUpdatePayload.releaseNotesAr.length() > 8192
                                                    || otaUpdatePayload.releaseNotesEn.length() > 8192) {
                                                fail(payloadInvalid);
                                                throw null;
                                            }
                                            return;
                                        }
                                    }
                                    fail(urlInvalid);
                                    throw null;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when the schema is not 1 or when any nested structural check above fails.
        fail(payloadInvalid);
        throw null;
    }
}
