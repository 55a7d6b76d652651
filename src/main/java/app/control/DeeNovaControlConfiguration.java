/*
 * Holds the fixed settings the control manager needs: the service URL, the public key passed to
 * envelope verification, the variant, a display name and the installed version. Value semantics
 * cover all six fields, and isValid decides whether the periodic job may be scheduled.
 */
package app.control;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DeeNovaControlConfiguration {
    public final String apiBaseUrl;
    public final String appDisplayName;
    /**
     * Compared with a payload's minimumVersionCode to decide whether a forced update applies.
     */
    public final long installedVersionCode;
    public final String installedVersionName;
    public final String policyPublicKeyBase64;
    public final String variant;

    public DeeNovaControlConfiguration(String apiBaseUrl, String policyPublicKeyBase64, String variant, String appDisplayName, String installedVersionName, long installedVersionCode) {
        this.apiBaseUrl = apiBaseUrl;
        this.policyPublicKeyBase64 = policyPublicKeyBase64;
        this.variant = variant;
        this.appDisplayName = appDisplayName;
        this.installedVersionName = installedVersionName;
        this.installedVersionCode = installedVersionCode;
    }

    /**
     * Valid only when the URL and the key are not blank and the variant is exactly blue or green;
     * the match is case-sensitive, so Blue fails.
     */
    public final boolean isValid() {
        return (StringsKt.isBlank(this.apiBaseUrl) || StringsKt.isBlank(this.policyPublicKeyBase64) || !SetsKt.setOf(new String[]{"blue", "green"}).contains(this.variant)) ? false : true;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeeNovaControlConfiguration)) {
            return false;
        }
        DeeNovaControlConfiguration deeNovaControlConfiguration = (DeeNovaControlConfiguration) obj;
        return Intrinsics.areEqual(this.apiBaseUrl, deeNovaControlConfiguration.apiBaseUrl) && Intrinsics.areEqual(this.policyPublicKeyBase64, deeNovaControlConfiguration.policyPublicKeyBase64) && Intrinsics.areEqual(this.variant, deeNovaControlConfiguration.variant) && Intrinsics.areEqual(this.appDisplayName, deeNovaControlConfiguration.appDisplayName) && Intrinsics.areEqual(this.installedVersionName, deeNovaControlConfiguration.installedVersionName) && this.installedVersionCode == deeNovaControlConfiguration.installedVersionCode;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Uses the same six fields as equals, so equal configurations hash alike.
        int hash = B.e_2.d(B.e_2.d(B.e_2.d(B.e_2.d(this.apiBaseUrl.hashCode() * 31, 31, this.policyPublicKeyBase64), 31, this.variant), 31, this.appDisplayName), 31, this.installedVersionName);
        return Long.hashCode(this.installedVersionCode) + hash;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "DeeNovaControlConfiguration(apiBaseUrl=" + this.apiBaseUrl + ", policyPublicKeyBase64=" + this.policyPublicKeyBase64 + ", variant=" + this.variant + ", appDisplayName=" + this.appDisplayName + ", installedVersionName=" + this.installedVersionName + ", installedVersionCode=" + this.installedVersionCode + ")";
    }
}
