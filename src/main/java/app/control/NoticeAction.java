/*
 * Holds one notice as an immutable value: a numeric id, target and severity strings, Arabic and
 * English title and body, a creation time and an optional expiry. Deserialization goes through the
 * bitmask constructor, which requires six fields. When they are absent, it sets the English texts
 * to empty strings and the expiry to null. localizedTitle and localizedBody choose text by the
 * default locale's language and fall back to the other language. equals, hashCode and toString
 * cover all nine fields.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.serialization.internal.PluginExceptionsKt;
import util.HashingKt;

import java.util.Locale;

public final class NoticeAction {
    public static final DeeNovaNoticeCompanion Companion = new DeeNovaNoticeCompanion();
    public final long id;
    public final String target;
    public final String severity;
    public final String titleAr;
    public final String bodyAr;
    public final String titleEn;
    public final String bodyEn;
    public final long createdAtEpochSeconds;
    public final Long expiresAtEpochSeconds;

    // Used by the serializer; seen is the bitmask of decoded fields, absent optional ones get defaults.
    public NoticeAction(int seen, long id, String target, String severity, String titleAr, String bodyAr, String titleEn, String bodyEn, long createdAtEpochSeconds, Long expiresAtEpochSeconds) {
        // 159 covers bits 0 to 4 and 7 (id through bodyAr, plus createdAtEpochSeconds). For
        // example, seen = 191 adds only titleEn's bit 32, so it passes; bodyEn then becomes an
        // empty string and the expiry becomes null.
        if (159 != (seen & 159)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 159, DeeNovaNoticeSerializer.INSTANCE.getDescriptor());
            // This line is never reached because the helper always throws; it only ends the branch
            // for the compiler.
            throw null;
        }
        this.id = id;
        this.target = target;
        this.severity = severity;
        this.titleAr = titleAr;
        this.bodyAr = bodyAr;
        // The default is chosen by the mask bit, not by the argument: titleEn is replaced whenever
        // bit 32 is clear, even if a non-null string was passed.
        if ((seen & 32) == 0) {
            this.titleEn = "";
        } else {
            this.titleEn = titleEn;
        }
        if ((seen & 64) == 0) {
            this.bodyEn = "";
        } else {
            this.bodyEn = bodyEn;
        }
        this.createdAtEpochSeconds = createdAtEpochSeconds;
        // When the expiry bit is set, the decoded value is kept as is, including an explicit null.
        if ((seen & 256) == 0) {
            this.expiresAtEpochSeconds = null;
        } else {
            this.expiresAtEpochSeconds = expiresAtEpochSeconds;
        }
    }

    // English text for an English locale, Arabic otherwise; each falls back to the other when blank.
    public static String localizedBody(NoticeAction noticeAction) {
        Locale locale = Locale.getDefault();
        // getClass() acts as a null check: a null noticeAction throws NullPointerException here.
        noticeAction.getClass();
        Intrinsics.checkNotNullParameter(locale, "locale");
        // Only the language subtag is compared, so en-GB and en-US both count as English; any
        // other language, such as fr, takes the Arabic-first branch.
        boolean english = Intrinsics.areEqual(locale.getLanguage(), "en");
        String bodyAr = noticeAction.bodyAr;
        String bodyEn = noticeAction.bodyEn;
        // Example: with locale en, a whitespace-only bodyEn and a non-blank bodyAr,
        // isBlank(bodyEn) is true, so bodyAr is returned. If both are blank, the fallback text is
        // returned unchanged.
        return english ? !StringsKt.isBlank(bodyEn) ? bodyEn : bodyAr : !StringsKt.isBlank(bodyAr) ? bodyAr : bodyEn;
    }

    /**
     * Same selection as localizedBody, applied to the titles.
     */
    public static String localizedTitle(NoticeAction noticeAction) {
        Locale locale = Locale.getDefault();
        noticeAction.getClass();
        Intrinsics.checkNotNullParameter(locale, "locale");
        boolean english = Intrinsics.areEqual(locale.getLanguage(), "en");
        String titleAr = noticeAction.titleAr;
        String titleEn = noticeAction.titleEn;
        return english ? !StringsKt.isBlank(titleEn) ? titleEn : titleAr : !StringsKt.isBlank(titleAr) ? titleAr : titleEn;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NoticeAction)) {
            return false;
        }
        NoticeAction noticeAction = (NoticeAction) obj;
        // All nine fields are compared; expiresAtEpochSeconds goes through areEqual, so two null
        // expiries count as equal.
        if (this.id != noticeAction.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.target, noticeAction.target)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.severity, noticeAction.severity)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.titleAr, noticeAction.titleAr)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bodyAr, noticeAction.bodyAr)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.titleEn, noticeAction.titleEn)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bodyEn, noticeAction.bodyEn)) {
            return false;
        }
        if (this.createdAtEpochSeconds != noticeAction.createdAtEpochSeconds) {
            return false;
        }
        return Intrinsics.areEqual(this.expiresAtEpochSeconds, noticeAction.expiresAtEpochSeconds);
    }

    @Override
    public final int hashCode() {
        // Fields are mixed in declaration order, starting from the id's hash times 31. The expiry
        // is added last and contributes 0 when null.
        int hash = HashingKt.mixLong(HashingKt.mixString(HashingKt.mixString(HashingKt.mixString(HashingKt.mixString(HashingKt.mixString(HashingKt.mixString(Long.hashCode(this.id) * 31, 31, this.target), 31, this.severity), 31, this.titleAr), 31, this.bodyAr), 31, this.titleEn), 31, this.bodyEn), 31, this.createdAtEpochSeconds);
        Long expiresAt = this.expiresAtEpochSeconds;
        return hash + (expiresAt == null ? 0 : expiresAt.hashCode());
    }

    @Override
    public final String toString() {
        long id = this.id;
        String target = this.target;
        String severity = this.severity;
        String titleAr = this.titleAr;
        String bodyAr = this.bodyAr;
        String titleEn = this.titleEn;
        String bodyEn = this.bodyEn;
        long createdAt = this.createdAtEpochSeconds;
        Long expiresAt = this.expiresAtEpochSeconds;
        // The printed prefix is DeeNovaNotice, not the Java class name.
        StringBuilder sb = new StringBuilder("DeeNovaNotice(id=");
        sb.append(id);
        sb.append(", target=");
        sb.append(target);
        sb.append(", severity=");
        sb.append(severity);
        sb.append(", titleAr=");
        sb.append(titleAr);
        sb.append(", bodyAr=");
        sb.append(bodyAr);
        sb.append(", titleEn=");
        sb.append(titleEn);
        sb.append(", bodyEn=");
        sb.append(bodyEn);
        sb.append(", createdAtEpochSeconds=");
        sb.append(createdAt);
        sb.append(", expiresAtEpochSeconds=");
        sb.append(expiresAt);
        sb.append(")");
        return sb.toString();
    }
}
