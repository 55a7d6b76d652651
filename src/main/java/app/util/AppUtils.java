/*
 * Static helpers: one builds a kotlinx Json from a builder lambda on top of the default
 * configuration. The other hashes a package's signing certificates into lowercase hex SHA-256
 * strings, collected in a set so that a repeated certificate counts once.
 */
package app.util;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

public final class AppUtils {
    private AppUtils() {
    }

    public static Json buildJson(Function1 builderAction) {
        return JsonKt.Json(Json.Default, builderAction);
    }

    /**
     * The SHA-256 digests (hex) of a package's signing certificates: the current signers when there
     * are several, else the rotation history (API 28+); the legacy signatures below that. Empty
     * when the info carries none.
     */
    public static Set<String> signatures(PackageInfo info) {
        Signature[] signers;
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo signingInfo = info.signingInfo;
            // A single signer yields its rotation history, so every past certificate is in the set
            // as well as the current one.
            signers = signingInfo == null ? null
                    : signingInfo.hasMultipleSigners() ? signingInfo.getApkContentsSigners()
                    : signingInfo.getSigningCertificateHistory();
        } else {
            signers = info.signatures;
        }
        Set<String> digests = new HashSet<>();
        if (signers == null) {
            return digests;
        }
        try {
            for (Signature signer : signers) {
                StringBuilder hex = new StringBuilder();
                // A fresh digest per certificate; "%02x" formats a negative byte as unsigned, so
                // each 32-byte digest becomes exactly 64 hex characters.
                for (byte b : MessageDigest.getInstance("SHA-256").digest(signer.toByteArray())) {
                    hex.append(String.format("%02x", b));
                }
                digests.add(hex.toString());
            }
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 must exist on every Java platform; this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
        return digests;
    }
}
