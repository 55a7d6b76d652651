/*
 * Checks a remote signed manifest for a newer build of the installed app and downloads the APK it
 * names, publishing each step as an OtaState through a state flow. checkForUpdate fetches and
 * verifies the manifest on the IO dispatcher through fetchCandidate, then moves the state to
 * UpdateAvailable, up to date or failed. downloadAndVerify proceeds only from UpdateAvailable,
 * downloads into a partial file and renames it to its final name, ending in UpdateReady. The
 * shared state value is the only link between the two calls, so a download needs a prior
 * successful check. Automatic checks are throttled by a timestamp kept in private shared
 * preferences.
 */
package app.update

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.io.IOException
import java.net.URI
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class OtaUpdateChecker(
    context: Context,
    private val config: OtaUpdateConfiguration,
) {
    // Current time in epoch seconds
    @JvmField val clock: () -> Long = { System.currentTimeMillis() / 1000L }
    @JvmField val lock = UrlFetcher()
    /**
     * Holding the application context rather than the passed one keeps the checker from retaining
     * an Activity or other short-lived context.
     */
    @JvmField val appContext: Context = context.applicationContext
    private val prefs = appContext.getSharedPreferences("lanbeno_ota_check_v1", Context.MODE_PRIVATE)
    /**
     * Starts as NOT_CONFIGURED when either the manifest URL or the signing key is blank.
     */
    @JvmField val state = MutableStateFlow<OtaState>(
        if (config.manifestUrl.isNotBlank() && config.signingKey.isNotBlank()) OtaStates.IDLE else OtaStates.NOT_CONFIGURED,
    )

    /**
     * Read-only view of state for observers.
     */
    val status: StateFlow<OtaState> = state.asStateFlow()

    suspend fun checkForUpdate(
        force: Boolean,
        userInitiated: Boolean,
    ) {
        if (config.manifestUrl.isBlank() || config.signingKey.isBlank()) {
            state.value = OtaStates.NOT_CONFIGURED
            return
        }
        // Forced checks bypass the throttle. Without a stored timestamp lastCheck is 0, so the
        // first automatic check runs. With a last check at 10000 and the 21600-second interval, a
        // call at 20000 returns silently while one at 40000 runs.
        if (!force) {
            val lastCheck = prefs.getLong(KEY_LAST_CHECK_EPOCH_SECONDS, 0)
            if (clock() - lastCheck < AUTOMATIC_CHECK_INTERVAL_SECONDS) return
        }
        // An ongoing check or download is not interrupted; the call returns without changing
        // state.
        if (state.value == OtaStates.CHECKING || state.value is UpdateDownloading) return

        state.value = OtaStates.CHECKING
        try {
            val updateState = withContext(Dispatchers.IO) {
                fetchCandidate()
            }
            // The timestamp is written only after a fetch that passed every check, so failed
            // checks do not delay the next automatic one.
            prefs.edit().putLong(KEY_LAST_CHECK_EPOCH_SECONDS, clock()).apply()
            // DISABLED, meaning a build that needs a newer SDK than the device has, is shown to
            // observers as up to date.
            state.value = when (updateState.status) {
                UpdateStatus.UPDATE_AVAILABLE -> UpdateAvailable(updateState.payload)
                UpdateStatus.UP_TO_DATE,
                UpdateStatus.DISABLED,
                -> OtaStates.UP_TO_DATE
            }
        } catch (ex: CancellationException) {
            // Cancellation is rethrown before the generic catch below, so the coroutine still ends
            // as cancelled.
            throw ex
        } catch (ex: VerificationException) {
            // Each verification reason is folded into one of the user-facing error kinds.
            val error = when (ex.reason) {
                VerificationReason.NOT_CONFIGURED,
                VerificationReason.NO_ACTIVE_NETWORK,
                VerificationReason.CLOCK_UNAVAILABLE,
                -> UpdateCheckError.INVALID_CONFIGURATION

                VerificationReason.MANIFEST_HOST_DENIED,
                VerificationReason.FALLBACK_SIGNING_KEY_NOT_TRUSTED,
                VerificationReason.MANIFEST_PARSE_FAILED,
                VerificationReason.PAYLOAD_INVALID,
                VerificationReason.HASH_INVALID,
                VerificationReason.URL_INVALID,
                -> UpdateCheckError.INVALID_MANIFEST

                VerificationReason.SIGNATURE_INVALID -> UpdateCheckError.INVALID_SIGNATURE
                VerificationReason.MANIFEST_EXPIRED -> UpdateCheckError.EXPIRED_MANIFEST
                VerificationReason.PACKAGE_MISMATCH -> UpdateCheckError.WRONG_PACKAGE
            }
            state.value = UpdateFailed(error)
        } catch (_: Exception) {
            // Any other failure, including the IOException for no active network, is reported only
            // when the user asked; a background check quietly falls back to IDLE.
            state.value = if (userInitiated) UpdateFailed(UpdateCheckError.NETWORK) else OtaStates.IDLE
        }
    }

    suspend fun downloadAndVerify() {
        val currentState = state.value
        if (currentState !is UpdateAvailable) return
        val payload = currentState.update
        // The expiry is checked again because time may have passed since the manifest was
        // verified.
        if (clock() > payload.expiresAtEpochSeconds) {
            state.value = UpdateFailed(UpdateCheckError.EXPIRED_MANIFEST)
            return
        }
        state.value = UpdateDownloading(payload, 0)

        val cacheRoot = File(appContext.cacheDir, "lanbeno-updates")
        // fetchApk stores the partial file here, so every catch below can delete whatever was
        // written before the failure.
        val partial = Ref.ObjectRef<File?>()
        try {
            withContext(Dispatchers.IO) {
                fetchApk(cacheRoot, partial, payload)
            }
            // For package name p and version code 42, the file is p-42.apk inside the cache
            // directory.
            val finalApk = File(cacheRoot, "${config.packageName}-${payload.versionCode}.apk")
            withContext(Dispatchers.IO) {
                moveApk(finalApk, partial)
            }
            state.value = UpdateReady(payload, finalApk)
        } catch (ex: CancellationException) {
            partial.element?.delete()
            // On cancellation the update is offered again before the exception is rethrown.
            state.value = UpdateAvailable(payload)
            throw ex
        } catch (ex: UpdateException) {
            partial.element?.delete()
            state.value = UpdateFailed(ex.error)
        } catch (_: Exception) {
            partial.element?.delete()
            state.value = UpdateFailed(UpdateCheckError.NETWORK)
        }
    }

    /**
     * Fetches the signed manifest, checks its signature with the configured key and its payload
     * with PayloadValidator, and compares its version with the installed one. Each refusal throws
     * VerificationException with its reason; a failed fetch throws its IOException.
     */
    private fun fetchCandidate(): UpdateCandidate {
        val connectivity = appContext.getSystemService(ConnectivityManager::class.java)
        // No active network is a failed fetch, a network failure like any other.
        if (connectivity?.activeNetwork == null) throw IOException("No active network")
        val now = clock()
        // A clock reading of zero or below is treated as unusable, since manifest expiry is judged
        // against it.
        if (now <= 0L) throw VerificationException(VerificationReason.CLOCK_UNAVAILABLE)
        val manifestUri = runCatching { URI(config.manifestUrl) }.getOrNull()
        // The URL must parse, use https in any letter case and name a host; otherwise the manifest
        // is refused before any network request.
        if (manifestUri == null || !manifestUri.scheme.equals("https", ignoreCase = true) || manifestUri.host.isNullOrBlank()) {
            throw VerificationException(VerificationReason.MANIFEST_HOST_DENIED)
        }
        val key = try {
            val encoded = PayloadValidator.decodeBase64OrThrow(config.signingKey, VerificationReason.NOT_CONFIGURED)
            // The key is a Base64 X.509 SubjectPublicKeyInfo for an elliptic-curve key, and a
            // malformed key counts as a configuration error rather than a manifest error.
            KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(encoded))
        } catch (ex: java.security.GeneralSecurityException) {
            throw VerificationException(VerificationReason.NOT_CONFIGURED)
        }
        // The response is capped at MAX_MANIFEST_BYTES, which is 65536 bytes.
        val text = UrlFetcher.fetchText(config.manifestUrl, MAX_MANIFEST_BYTES)
        val manifest = try {
            PayloadValidator.json.decodeFromString(SignedManifest.serializer(), text)
        } catch (ex: IllegalArgumentException) {
            throw VerificationException(VerificationReason.MANIFEST_PARSE_FAILED)
        }
        // Only schema version 1 is accepted.
        if (manifest.schema != 1) throw VerificationException(VerificationReason.MANIFEST_PARSE_FAILED)
        val signatureBytes = PayloadValidator.decodeBase64OrThrow(manifest.signature, VerificationReason.SIGNATURE_INVALID)
        val verified = try {
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(key)
                // The signature covers the UTF-8 bytes of the payload string exactly as received.
                // The payload is parsed only after it verifies, so the parsed fields are the
                // signed ones.
                update(manifest.payload.toByteArray(Charsets.UTF_8))
                verify(signatureBytes)
            }
        } catch (ex: java.security.SignatureException) {
            // A malformed signature counts as a failed verification rather than an unexpected
            // error.
            false
        }
        if (!verified) throw VerificationException(VerificationReason.SIGNATURE_INVALID)
        val payload = try {
            PayloadValidator.json.decodeFromString(OtaUpdatePayloadSerializer.INSTANCE, manifest.payload) as OtaUpdatePayload
        } catch (ex: IllegalArgumentException) {
            throw VerificationException(VerificationReason.MANIFEST_PARSE_FAILED)
        }
        PayloadValidator.validatePayload(payload, config.packageName, now)
        val installed = PackageInfoCompat.getLongVersionCode(
            appContext.packageManager.getPackageInfo(appContext.packageName, 0),
        )
        // With installed version 41, a payload of 42 gives UPDATE_AVAILABLE and a payload of 41
        // gives UP_TO_DATE. Any payload whose minimumSdk exceeds the device SDK gives DISABLED
        // first.
        val status = when {
            payload.minimumSdk > Build.VERSION.SDK_INT -> UpdateStatus.DISABLED
            payload.versionCode <= installed -> UpdateStatus.UP_TO_DATE
            else -> UpdateStatus.UPDATE_AVAILABLE
        }
        return UpdateCandidate(status, payload)
    }

    // The bodies of the two download steps are ApkDownloader and FileMover; neither suspends.
    private fun fetchApk(directory: File, partial: Ref.ObjectRef<File?>, payload: OtaUpdatePayload) {
        ApkDownloader(directory, partial, this, payload, null).invokeSuspend(Unit)
    }

    private fun moveApk(target: File, partial: Ref.ObjectRef<File?>) {
        FileMover(target, partial, null).invokeSuspend(Unit)
    }

    companion object {
        private const val MAX_MANIFEST_BYTES = 64 * 1024
        private const val KEY_LAST_CHECK_EPOCH_SECONDS = "last_successful_check_epoch_seconds"
        /**
         * Six hours in seconds, that is 21600.
         */
        private const val AUTOMATIC_CHECK_INTERVAL_SECONDS = 6L * 60L * 60L
    }
}
