/*
 * Holds one installation's device, app, locale, connection and permission details as an immutable
 * value with field-by-field equality. The bitmask constructor is used for deserialization and
 * rejects input unless every field was decoded. The public constructor builds a report directly
 * and always records telemetryConsent as true. equals, hashCode and toString each walk the
 * thirteen fields in declaration order. Adding a field means updating all three, the mask 8191 and
 * both constructors.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;
import util.HashingKt;

public final class InstallationReport {
    public static final DeeNovaInstallationReportCompanion Companion = new DeeNovaInstallationReportCompanion();
    public final String installId;
    public final String variant;
    public final String manufacturer;
    public final String model;
    public final String androidRelease;
    public final int sdkInt;
    public final String appVersionName;
    public final long appVersionCode;
    public final String locale;
    public final String connectionState;
    public final boolean notificationPermission;
    public final boolean telemetryConsent;
    public final long lastNoticeId;

    // Used by the serializer; seen is the bitmask of decoded fields, all 13 are required.
    public InstallationReport(int seen, String installId, String variant, String manufacturer, String model, String androidRelease, int sdkInt, String appVersionName, long appVersionCode, String locale, String connectionState, boolean notificationPermission, boolean telemetryConsent, long lastNoticeId) {
        // 8191 is bits 0 to 12. For example, seen = 4095 has lastNoticeId's bit 12 clear, so seen
        // & 8191 is 4095 and the missing-field error is thrown.
        if (8191 != (seen & 8191)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 8191, DeeNovaInstallationReportSerializer.INSTANCE.getDescriptor());
            // This line is never reached because the helper always throws; it ends the branch for
            // the Java compiler, so the final fields need no assignment on this path.
            throw null;
        }
        // Fields are assigned only after the mask check passes, so a partly decoded report is
        // never built.
        this.installId = installId;
        this.variant = variant;
        this.manufacturer = manufacturer;
        this.model = model;
        this.androidRelease = androidRelease;
        this.sdkInt = sdkInt;
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
        this.locale = locale;
        this.connectionState = connectionState;
        this.notificationPermission = notificationPermission;
        this.telemetryConsent = telemetryConsent;
        this.lastNoticeId = lastNoticeId;
    }

    /**
     * This constructor takes no seen mask and no telemetryConsent argument; callers cannot choose
     * that field's value.
     */
    public InstallationReport(String installId, String variant, String manufacturer, String model, String androidRelease, int sdkInt, String appVersionName, long appVersionCode, String locale, String connectionState, boolean notificationPermission, long lastNoticeId) {
        this.installId = installId;
        this.variant = variant;
        this.manufacturer = manufacturer;
        this.model = model;
        this.androidRelease = androidRelease;
        this.sdkInt = sdkInt;
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
        this.locale = locale;
        this.connectionState = connectionState;
        this.notificationPermission = notificationPermission;
        this.telemetryConsent = true;
        this.lastNoticeId = lastNoticeId;
    }

    @Override
    public final boolean equals(Object obj) {
        // All thirteen fields are compared. Intrinsics.areEqual treats two null strings as equal,
        // so the reference-field comparisons do not throw on null.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstallationReport)) {
            return false;
        }
        InstallationReport installationReport = (InstallationReport) obj;
        if (!Intrinsics.areEqual(this.installId, installationReport.installId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.variant, installationReport.variant)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.manufacturer, installationReport.manufacturer)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.model, installationReport.model)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.androidRelease, installationReport.androidRelease)) {
            return false;
        }
        if (this.sdkInt != installationReport.sdkInt) {
            return false;
        }
        if (!Intrinsics.areEqual(this.appVersionName, installationReport.appVersionName)) {
            return false;
        }
        if (this.appVersionCode != installationReport.appVersionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.locale, installationReport.locale)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.connectionState, installationReport.connectionState)) {
            return false;
        }
        if (this.notificationPermission != installationReport.notificationPermission) {
            return false;
        }
        if (this.telemetryConsent != installationReport.telemetryConsent) {
            return false;
        }
        return this.lastNoticeId == installationReport.lastNoticeId;
    }

    @Override
    public final int hashCode() {
        // installId.hashCode() is called directly, so hashing needs a non-null installId, even
        // though equals accepts null. The other fields are fed to HashingKt in declaration order
        // with multiplier 31.
        int head = HashingKt.mixString(HashingKt.mixString(HashingKt.mixString(HashingKt.mixString(this.installId.hashCode() * 31, 31, this.variant), 31, this.manufacturer), 31, this.model), 31, this.androidRelease);
        // Continues the same chain from head, from sdkInt through telemetryConsent. Splitting it
        // into head and rest only shortens the nesting and does not change the result.
        int rest = HashingKt.mixBoolean(HashingKt.mixBoolean(HashingKt.mixString(HashingKt.mixString(HashingKt.mixLong(HashingKt.mixString(HashingKt.mixInt(this.sdkInt, head, 31), 31, this.appVersionName), 31, this.appVersionCode), 31, this.locale), 31, this.connectionState), 31, this.notificationPermission), 31, this.telemetryConsent);
        long lastNoticeId = this.lastNoticeId;
        // lastNoticeId's hash is added last, with no further multiply.
        return rest + Long.hashCode(lastNoticeId);
    }

    @Override
    public final String toString() {
        String installId = this.installId;
        String variant = this.variant;
        String manufacturer = this.manufacturer;
        String model = this.model;
        String androidRelease = this.androidRelease;
        int sdkInt = this.sdkInt;
        String appVersionName = this.appVersionName;
        long appVersionCode = this.appVersionCode;
        String locale = this.locale;
        String connectionState = this.connectionState;
        boolean notificationPermission = this.notificationPermission;
        boolean telemetryConsent = this.telemetryConsent;
        long lastNoticeId = this.lastNoticeId;
        // The printed prefix is DeeNovaInstallationReport, not the Java class name.
        StringBuilder sb = new StringBuilder("DeeNovaInstallationReport(installId=");
        sb.append(installId);
        sb.append(", variant=");
        sb.append(variant);
        sb.append(", manufacturer=");
        sb.append(manufacturer);
        sb.append(", model=");
        sb.append(model);
        sb.append(", androidRelease=");
        sb.append(androidRelease);
        sb.append(", sdkInt=");
        sb.append(sdkInt);
        sb.append(", appVersionName=");
        sb.append(appVersionName);
        sb.append(", appVersionCode=");
        sb.append(appVersionCode);
        sb.append(", locale=");
        sb.append(locale);
        sb.append(", connectionState=");
        sb.append(connectionState);
        sb.append(", notificationPermission=");
        sb.append(notificationPermission);
        sb.append(", telemetryConsent=");
        sb.append(telemetryConsent);
        sb.append(", lastNoticeId=");
        sb.append(lastNoticeId);
        sb.append(")");
        return sb.toString();
    }
}
