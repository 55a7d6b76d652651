/*
 * Keeps this device enrolled with a remote control service and applies the signed control policy
 * that the service returns. The constructor restores consent and the last cached envelope from
 * preferences, verifying that envelope again, and seeds one MutableStateFlow that both state and
 * liveState hold. Network calls go through the lazily built Api. enroll and heartbeat send an
 * InstallationReport from buildInstallRequest. enroll stores the returned token in the encrypted
 * store, and heartbeat sends that token, enrolling again when it is missing or rejected. The
 * envelope they return goes to applyEnvelope, which verifies and caches it, publishes a new state
 * and posts at most one notification. Consent gates the periodic job.
 */
package app.control;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;
import kotlin.text.CharsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.main.DefaultValueProvider;
import app.proxy.EncryptedSecretStore;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.lanbeno.client.R;
import com.lanbeno.core.common.control.DeeNovaControlJobService;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

public final class ControlManager {
    /**
     * Stored installation ids must be 22 to 96 characters of the URL-safe Base64 alphabet;
     * buildInstallRequest replaces any stored value that fails this check.
     */
    public static final Regex INSTALLATION_ID_PATTERN = new Regex("[A-Za-z0-9_-]{22,96}");
    /**
     * A token outside 40 to 128 such characters is rejected both when enroll receives it and when
     * readInstallationToken reads it back from the store.
     */
    public static final Regex INSTALLATION_TOKEN_PATTERN = new Regex("[A-Za-z0-9_-]{40,128}");
    /**
     * The Api for config.apiBaseUrl is built on the first getValue, so it is not created until the
     * first network call.
     */
    public final Lazy api;
    /**
     * Source of the current time; applyEnvelope passes its value to EnvelopeVerifier.verify and
     * stores it as last_sync_epoch_seconds.
     */
    public final Function0 clock;
    public final DeeNovaControlConfiguration config;
    public final Context context;
    public final Mutex refreshLock;
    public final Json json;
    public long lastRefreshEpochSeconds;
    /**
     * Same flow object as state, so both names publish one value.
     */
    public final MutableStateFlow liveState;
    public final SharedPreferences prefs;
    /**
     * Holds the installation token as bytes under one fixed key; readInstallationToken zeroes the
     * bytes it reads.
     */
    public final EncryptedSecretStore tokenStore;
    public final MutableStateFlow state;

    public ControlManager(Context context, DeeNovaControlConfiguration config) {
        DefaultValueProvider defaultClock = new DefaultValueProvider(12);
        this.config = config;
        this.clock = defaultClock;
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;
        // Mode 0 keeps the file private to the app, and every preference key in this class lives
        // in this one file.
        this.prefs = applicationContext.getSharedPreferences("deenova_control_v1", 0);
        this.tokenStore = new EncryptedSecretStore(applicationContext);
        // Unknown JSON keys are skipped, so extra fields from the server or in cached data do not
        // make decoding fail.
        this.json = JsonKt.Json(Json.Default, builder -> {
            builder.setIgnoreUnknownKeys(true);
            return Unit.INSTANCE;
        });
        this.api = LazyKt.lazy(() -> new Api(this.config.apiBaseUrl));
        this.refreshLock = MutexKt.Mutex(false);
        // Consent is read first because it goes into the initial state.
        TelemetryConsent consent = readConsent();
        String string = this.prefs.getString("cached_control_envelope", null);
        DeeNovaControlPayload cachedPayload;
        if (string != null) {
            Object result;
            try {
                // The cached envelope is decoded and verified again against the current key,
                // variant and time, so a payload that no longer verifies is dropped at startup
                // instead of being restored.
                SignedControlEnvelope envelope = (SignedControlEnvelope) this.json.decodeFromString(SignedControlEnvelope.Companion.serializer(), string);
                result = EnvelopeVerifier.verify(envelope, config.policyPublicKeyBase64, config.variant, ((Number) ((DefaultValueProvider) this.clock).invoke()).longValue());
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            // an unreadable or unverifiable cached envelope is ignored
            cachedPayload = (DeeNovaControlPayload) (result instanceof Result.Failure ? null : result);
        } else {
            cachedPayload = null;
        }
        // A forced update is flagged only when a cached payload exists, sets forceUpdate, and the
        // installed version code is below its minimum: installed 40 with minimum 42 gives true,
        // installed 42 gives false.
        boolean forceUpdate = (cachedPayload == null || !cachedPayload.forceUpdate || this.config.installedVersionCode >= cachedPayload.minimumVersionCode) ? false : true;
        long lastSync = this.prefs.getLong("last_sync_epoch_seconds", 0L);
        Long lastSyncValue = Long.valueOf(lastSync);
        // Zero or a negative value means no sync has been stored, and it is published as null
        // rather than 0.
        if (lastSync <= 0) {
            lastSyncValue = null;
        }
        // No notice is attached at startup; only applyEnvelope sets one.
        MutableStateFlow initialState = StateFlowKt.MutableStateFlow(new DeeNovaControlState(consent, cachedPayload, forceUpdate, null, false, lastSyncValue, null));
        this.state = initialState;
        this.liveState = initialState;
        // The configuration is copied into the same preferences file on every construction,
        // overwriting any earlier values.
        this.prefs.edit().putString("config_api_url", this.config.apiBaseUrl).putString("config_policy_public_key", this.config.policyPublicKeyBase64).putString("config_variant", this.config.variant).putString("config_app_name", this.config.appDisplayName).putString("config_version_name", this.config.installedVersionName).putLong("config_version_code", this.config.installedVersionCode).apply();
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            // Importance 3 is the default level, and the channel id must match the one used by the
            // notification builder in applyEnvelope.
            NotificationChannel channel = new NotificationChannel("deenova_remote_notices_v1", "D,Nova updates", 3);
            channel.setDescription("Updates and notices from D,Nova Control");
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds the report sent to /enroll and /heartbeat, and creates and saves an installation id
     * when no valid one is stored.
     */
    public final InstallationReport buildInstallRequest(String deviceKey) {
        String string = this.prefs.getString("installation_id", null);
        String installationId = null;
        if (string != null && INSTALLATION_ID_PATTERN.matches(string)) {
            installationId = string;
        }
        if (installationId == null) {
            // 18 random bytes encode to 24 URL-safe characters without padding, which satisfies
            // INSTALLATION_ID_PATTERN, so later reads keep the new id.
            byte[] randomBytes = new byte[18];
            new SecureRandom().nextBytes(randomBytes);
            // URL_SAFE | NO_WRAP | NO_PADDING
            installationId = Base64.encodeToString(randomBytes, 11);
            // The raw bytes are wiped once they are encoded; only the text id is saved.
            Arrays.fill(randomBytes, 0, 18, (byte) 0);
            this.prefs.edit().putString("installation_id", installationId).apply();
        }
        DeeNovaControlConfiguration configuration = this.config;
        String variant = configuration.variant;
        // Each device string passes through sanitizeField with its own limit (60, 100 or 32) and
        // never comes out blank.
        String manufacturer = sanitizeField(Build.MANUFACTURER, 60);
        String model = sanitizeField(Build.MODEL, 100);
        String osRelease = sanitizeField(Build.VERSION.RELEASE, 32);
        int sdkInt = Build.VERSION.SDK_INT;
        String versionName = sanitizeField(configuration.installedVersionName, 100);
        String languageTag = Locale.getDefault().toLanguageTag();
        Intrinsics.checkNotNullExpressionValue(languageTag, "toLanguageTag(...)");
        // Language tags use underscores and are capped at 24 characters; en-US becomes en_US.
        String localeTag = StringsKt.take(StringsKt.replace(languageTag, '-', '_', false), 24);
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        // The key is lower-cased with Locale.ROOT so the result does not depend on the device
        // language. Any character outside a-z, 0-9, underscore, dot, colon and hyphen then becomes
        // an underscore, and the result is cut to 48 characters: My Phone#1 becomes my_phone_1.
        String lowerCase = deviceKey.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        Pattern pattern = Pattern.compile("[^a-z0-9_.:-]");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        String sanitizedKey = pattern.matcher(lowerCase).replaceAll("_");
        Intrinsics.checkNotNullExpressionValue(sanitizedKey, "replaceAll(...)");
        String normalizedKey = StringsKt.take(sanitizedKey, 48);
        // A blank key is sent as "unknown".
        if (StringsKt.isBlank(normalizedKey)) {
            normalizedKey = "unknown";
        }
        // The notification flag is true below API 33 or when POST_NOTIFICATIONS is granted (0);
        // last_notice_id is the newest notice id that applyEnvelope has handled.
        return new InstallationReport(installationId, variant, manufacturer, model, osRelease, sdkInt, versionName, configuration.installedVersionCode, localeTag, normalizedKey, sdkInt < 33 || this.context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0, this.prefs.getLong("last_notice_id", 0L));
    }

    /**
     * Returns the stored consent, falling back to UNKNOWN when the key is missing or holds a name
     * that valueOf rejects.
     */
    public final TelemetryConsent readConsent() {
        Object result;
        try {
            String string = this.prefs.getString("telemetry_consent", "UNKNOWN");
            if (string == null) {
                string = "UNKNOWN";
            }
            result = TelemetryConsent.valueOf(string);
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        TelemetryConsent telemetryConsent = TelemetryConsent.UNKNOWN;
        if (result instanceof Result.Failure) {
            result = telemetryConsent;
        }
        return (TelemetryConsent) result;
    }

    /**
     * Returns null when no token is stored or the stored text does not match
     * INSTALLATION_TOKEN_PATTERN; heartbeat and unenroll treat null as not enrolled.
     */
    public final String readInstallationToken() {
        byte[] bytes = this.tokenStore.get("deenova.control.installation_token.v1");
        if (bytes == null) {
            return null;
        }
        try {
            String str = new String(bytes, Charsets.UTF_8);
            return INSTALLATION_TOKEN_PATTERN.matches(str) ? str : null;
        } finally {
            // The byte copy is zeroed even when decoding or matching throws.
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
    }

    /**
     * Keeps letters, digits, whitespace and the characters . _ - ( ), trims the result, then cuts
     * it to maxLength. A null value or one with every character dropped yields Unknown, and Model
     * #7/A becomes Model 7A.
     */
    public static String sanitizeField(String value, int maxLength) {
        if (value == null) {
            value = "";
        }
        StringBuilder sb = new StringBuilder();
        int length = value.length();
        for (int index = 0; index < length; index++) {
            char ch = value.charAt(index);
            if (Character.isLetterOrDigit(ch) || CharsKt.isWhitespace(ch) || StringsKt.contains("._-()", ch, false)) {
                sb.append(ch);
            }
        }
        // Trimming happens before truncation, so a cut inside the text can still leave a trailing
        // space.
        String string = StringsKt.take(StringsKt.trim(sb.toString()).toString(), maxLength);
        return StringsKt.isBlank(string) ? "Unknown" : string;
    }

    /**
     * The envelope is verified before anything is written, so a failing check throws and leaves
     * the cache, sync time, notices and state unchanged.
     */
    public static void applyEnvelope(ControlManager manager, SignedControlEnvelope envelope, TelemetryConsent consent) {
        long now = ((Number) manager.clock.invoke()).longValue();
        DeeNovaControlPayload payload = EnvelopeVerifier.verify(envelope, manager.config.policyPublicKeyBase64, manager.config.variant, now);
        // The envelope and the sync time are saved together; the constructor restores both on the
        // next start.
        manager.prefs.edit().putString("cached_control_envelope", manager.json.encodeToString(SignedControlEnvelope.Companion.serializer(), envelope)).putLong("last_sync_epoch_seconds", now).apply();
        // Only notices with ids above the last handled one are candidates: with last id 5 and
        // notices 4, 6 and 9, the candidates are 6 and 9.
        long lastNoticeId = manager.prefs.getLong("last_notice_id", 0L);
        ArrayList arrayList = new ArrayList();
        for (Object obj : payload.notices) {
            if (((NoticeAction) obj).id > lastNoticeId) {
                arrayList.add(obj);
            }
        }
        // pick the newest unseen notice
        Object latest = null;
        Iterator it = arrayList.iterator();
        if (it.hasNext()) {
            latest = it.next();
            if (it.hasNext()) {
                long maxId = ((NoticeAction) latest).id;
                do {
                    Object next = it.next();
                    long id = ((NoticeAction) next).id;
                    if (maxId < id) {
                        latest = next;
                        maxId = id;
                    }
                } while (it.hasNext());
            }
        }
        // Only the highest id survives. In the example, 9 is used and 6 is passed over for good,
        // because last_notice_id becomes 9.
        NoticeAction noticeAction = (NoticeAction) latest;
        if (noticeAction != null) {
            // Without permission on API 33 and above nothing is posted, but last_notice_id still
            // advances below, so that notice is not offered again.
            if (Build.VERSION.SDK_INT < 33 || manager.context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) {
                Intent launchIntentForPackage = manager.context.getPackageManager().getLaunchIntentForPackage(manager.context.getPackageName());
                // CLEAR_TOP | SINGLE_TOP; pending intent is IMMUTABLE | UPDATE_CURRENT
                PendingIntent pendingIntent = (launchIntentForPackage != null ? launchIntentForPackage.addFlags(603979776) : null) != null ? PendingIntent.getActivity(manager.context, (int) noticeAction.id, launchIntentForPackage, 201326592) : null;
                NotificationCompat.Builder builder = new NotificationCompat.Builder(manager.context, "deenova_remote_notices_v1");
                builder.setSmallIcon(R.drawable.ic_notification);
                builder.setContentTitle(NoticeAction.localizedTitle(noticeAction));
                builder.setContentText(NoticeAction.localizedBody(noticeAction));
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(NoticeAction.localizedBody(noticeAction));
                builder.setStyle(style);
                // Auto-cancel: the notification is removed when tapped.
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);
                // Only a severity of exactly critical raises the priority to high; any other
                // value, including null, uses the default.
                builder.setPriority(Intrinsics.areEqual(noticeAction.severity, "critical") ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
                Notification notification = builder.build();
                Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
                try {
                    // For non-negative ids the notification id falls between 51000 and 60999:
                    // notice 12345 posts as 53345, and notices whose ids differ by a multiple of
                    // 10000 replace each other. A SecurityException is ignored so the state update
                    // still runs.
                    NotificationManagerCompat.from(manager.context).notify(((int) (noticeAction.id % 10000)) + 51000, notification);
                } catch (SecurityException unused) {
                }
            }
            manager.prefs.edit().putLong("last_notice_id", noticeAction.id).apply();
        }
        // The forced-update flag is recomputed from the new payload, and the chosen notice,
        // possibly null, is published together with the sync time.
        manager.state.setValue(new DeeNovaControlState(consent, payload, payload.forceUpdate && manager.config.installedVersionCode < payload.minimumVersionCode, noticeAction, false, Long.valueOf(now), null));
    }

    /**
     * Posts the report to /enroll, checks and stores the returned token, and returns the envelope
     * that came with it.
     */
    public final SignedControlEnvelope enroll(InstallationReport installationReport) throws UnsupportedEncodingException, MalformedURLException, ProtocolException {
        InstallationReport report = installationReport;
        for (int i = 0; i < 2; i++) {
            try {
                Api api = (Api) this.api.getValue();
                Json json = this.json;
                json.getClass();
                DeeNovaEnrollResponse response = (DeeNovaEnrollResponse) json.decodeFromString(DeeNovaEnrollResponse.Companion.serializer(), api.sendRequest("POST", "/enroll", json.encodeToString(InstallationReport.Companion.serializer(), report), null));
                // A malformed token stops enrollment before anything is stored.
                if (!INSTALLATION_TOKEN_PATTERN.matches(response.token)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                byte[] bytes = response.token.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                this.tokenStore.set("deenova.control.installation_token.v1", bytes);
                return response.control;
            } catch (ControlException e) {
                // a conflict is retried once with a fresh installation id
                if (e.statusCode != 409 || i > 0) {
                    throw e;
                }
                // Clearing both values makes buildInstallRequest create a new id;
                // report.connectionState is passed back as the device key.
                this.tokenStore.remove("deenova.control.installation_token.v1");
                this.prefs.edit().remove("installation_id").apply();
                report = buildInstallRequest(report.connectionState);
            }
        }
        throw new IllegalStateException("Unable to enroll D,Nova installation");
    }

    /**
     * Fetches the envelope for this variant without a token; no verification happens in this
     * method.
     */
    public static SignedControlEnvelope fetchControl(ControlManager manager) throws UnsupportedEncodingException, MalformedURLException, ProtocolException {
        Api api = (Api) manager.api.getValue();
        String path = "/control?variant=".concat(manager.config.variant);
        api.getClass();
        Intrinsics.checkNotNullParameter(path, "path");
        String body = api.sendRequest("GET", path, null, null);
        KSerializer serializer = (KSerializer) PublicControlResponse.Companion.serializer();
        return ((PublicControlResponse) manager.json.decodeFromString(serializer, body)).control;
    }

    /**
     * Sends the report with the stored token and returns the envelope from the response; when no
     * token is stored it enrolls instead.
     */
    public static SignedControlEnvelope heartbeat(ControlManager manager, String deviceKey) throws UnsupportedEncodingException, MalformedURLException, ProtocolException {
        DeeNovaHeartbeatResponse response;
        InstallationReport report = manager.buildInstallRequest(deviceKey);
        String installationToken = manager.readInstallationToken();
        if (installationToken == null) {
            return manager.enroll(report);
        }
        try {
            Api api = (Api) manager.api.getValue();
            Json json = manager.json;
            json.getClass();
            response = (DeeNovaHeartbeatResponse) json.decodeFromString(DeeNovaHeartbeatResponse.Companion.serializer(), api.sendRequest("POST", "/heartbeat", json.encodeToString(InstallationReport.Companion.serializer(), report), installationToken));
        } catch (ControlException e) {
            // a rejected token triggers a fresh enrollment
            if (e.statusCode != 401) {
                throw e;
            }
            // A 401 clears the token and installation id, then enrolls with a freshly built report
            // that carries a new id; any other status propagates.
            manager.tokenStore.remove("deenova.control.installation_token.v1");
            manager.prefs.edit().remove("installation_id").apply();
            return manager.enroll(manager.buildInstallRequest(deviceKey));
        }
        return response.control;
    }

    /**
     * Nothing is scheduled until the configuration is valid and the user has answered; a DECLINED
     * answer still schedules the job.
     */
    public final void scheduleJob() {
        if (!this.config.isValid() || readConsent() == TelemetryConsent.UNKNOWN) {
            return;
        }
        JobScheduler jobScheduler = (JobScheduler) this.context.getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            // Network type 1 accepts any connection, and the period is the platform minimum.
            // Scheduling again with the same fixed job id replaces the earlier registration
            // instead of adding a second one.
            jobScheduler.schedule(new JobInfo.Builder(14606624, new ComponentName(this.context, (Class<?>) DeeNovaControlJobService.class)).setRequiredNetworkType(1).setPeriodic(JobInfo.getMinPeriodMillis()).build());
        }
    }

    /**
     * Stores the user's answer to the telemetry question and publishes it in the state; the
     * periodic job follows it. A refresh is left to the caller.
     */
    public final void setConsent(TelemetryConsent consent) {
        this.prefs.edit().putString("telemetry_consent", consent.name()).apply();
        this.state.setValue(DeeNovaControlState.copy((DeeNovaControlState) this.state.getValue(), consent, false, null, 0x58));
        // Consent is written to preferences first because scheduleJob reads it back from there.
        scheduleJob();
    }

    /**
     * Asks the server to drop this installation and removes the local token on success or on a
     * 401. Any other exception leaves the token in place and is not passed to the caller.
     */
    public static void unenroll(ControlManager manager) {
        EncryptedSecretStore encryptedSecretStore = manager.tokenStore;
        String token = manager.readInstallationToken();
        if (token == null) {
            return;
        }
        try {
            ((Api) manager.api.getValue()).sendRequest("POST", "/unenroll", null, token);
            encryptedSecretStore.remove("deenova.control.installation_token.v1");
        } catch (ControlException e) {
            if (e.statusCode != 401) {
                return;
            }
            encryptedSecretStore.remove("deenova.control.installation_token.v1");
        } catch (Exception unused) {
        }
    }

    public final Object refresh(String deviceKey, Continuation continuation) {
        // The refresh runs as RefreshTask on Dispatchers.IO. COROUTINE_SUSPENDED is passed back while it
        // is pending.
        Object result = BuildersKt.withContext(Dispatchers.getIO(), new RefreshTask(this, deviceKey, null), continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
