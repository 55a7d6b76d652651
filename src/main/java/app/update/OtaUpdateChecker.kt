package app.update

import android.content.Context
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Publishes the update check and download progress as a StateFlow. The manifest URL and signing
 * key must both be non-blank before any check runs.
 */
class OtaUpdateChecker(
    context: Context,
    private val config: OtaUpdateConfiguration,
) {
    // Current time in epoch seconds
    private val clock: () -> Long = { System.currentTimeMillis() / 1000L }
    private val lock = ApkVerifier()
    private val appContext = context.applicationContext
    /**
     * Holds only the time of the last successful check, which is used to space out automatic
     * checks.
     */
    private val prefs = appContext.getSharedPreferences("lanbeno_ota_check_v1", Context.MODE_PRIVATE)
    private val state = MutableStateFlow<OtaState>(
        if (config.manifestUrl.isNotBlank() && config.signingKey.isNotBlank()) OtaState.IDLE else OtaState.NOT_CONFIGURED,
    )

    val status: StateFlow<OtaState> = state.asStateFlow()

    suspend fun checkForUpdate(
        force: Boolean,
        userInitiated: Boolean,
    ) {
        if (config.manifestUrl.isBlank() || config.signingKey.isBlank()) {
            state.value = OtaState.NOT_CONFIGURED
            return
        }
        // Non-forced checks are skipped within six hours of the last success. For example, last
        // 1000 and now 20000 gives 19000, which is below 21600, so the check is skipped.
        if (!force) {
            val lastCheck = prefs.getLong(KEY_LAST_CHECK_EPOCH_SECONDS, 0)
            if (clock() - lastCheck < AUTOMATIC_CHECK_INTERVAL_SECONDS) return
        }
        // Prevents a second check from overlapping a running check or download.
        if (state.value is OtaState.CHECKING || state.value is OtaState.DOWNLOADING) return

        state.value = OtaState.CHECKING
        try {
            val updateState = withContext(Dispatchers.IO) {
                fetchCandidate()
            }
            // Stored only after the fetch returns, so a failed check is retried on the next call.
            prefs.edit().putLong(KEY_LAST_CHECK_EPOCH_SECONDS, clock()).apply()
            state.value = when (updateState.status) {
                UpdateStatus.UPDATE_AVAILABLE -> OtaState.UPDATE_AVAILABLE(updateState.payload)
                // A disabled update channel is shown to the user as up to date.
                UpdateStatus.UP_TO_DATE,
                UpdateStatus.DISABLED,
                -> OtaState.UP_TO_DATE
            }
        } catch (ex: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being reported as an error.
            throw ex
        } catch (ex: VerificationException) {
            val error = when (ex.reason) {
                VerificationReason.NOT_CONFIGURED,
                VerificationReason.NO_ACTIVE_NETWORK,
                VerificationReason.CLOCK_UNAVAILABLE,
                -> UpdateCheckError.INVALID_CONFIGURATION

                VerificationReason.MANIFEST_HOST_DENIED,
                VerificationReason.FALLBACK_SIGNING_KEY_NOT_TRUSTED,
                VerificationReason.MANIFEST_PARSE_FAILED,
                -> UpdateCheckError.INVALID_MANIFEST

                VerificationReason.SIGNATURE_INVALID -> UpdateCheckError.INVALID_SIGNATURE
                VerificationReason.MANIFEST_EXPIRED -> UpdateCheckError.EXPIRED_MANIFEST
                VerificationReason.PACKAGE_MISMATCH -> UpdateCheckError.WRONG_PACKAGE
            }
            state.value = OtaState.ERROR(error)
        } catch (_: Exception) {
            // Background failures fall back to IDLE quietly. Only a user-started check surfaces a
            // network error.
            state.value = if (userInitiated) OtaState.ERROR(UpdateCheckError.NETWORK) else OtaState.IDLE
        }
    }

    suspend fun downloadAndVerify() {
        val currentState = state.value
        if (currentState !is OtaState.UPDATE_AVAILABLE) return
        val payload = currentState.update
        // Checked again before downloading, because the manifest may have expired since the check.
        if (clock() > payload.expiresAtEpochSeconds) {
            state.value = OtaState.ERROR(UpdateCheckError.EXPIRED_MANIFEST)
            return
        }
        state.value = OtaState.DOWNLOADING(payload, 0)

        val cacheRoot = File(appContext.cacheDir, "lanbeno-updates")
        // Tracks the partially written file so every failure path can delete it.
        val partial = AtomicReference<File?>(null)
        try {
            withContext(Dispatchers.IO) {
                fetchApk(cacheRoot, partial, payload)
            }
            // For example, versionCode 42 gives "<packageName>-42.apk".
            val finalApk = File(cacheRoot, "${config.packageName}-${payload.versionCode}.apk")
            withContext(Dispatchers.IO) {
                moveApk(finalApk, partial)
            }
            state.value = OtaState.READY_TO_INSTALL(payload, finalApk)
        } catch (ex: CancellationException) {
            partial.get()?.delete()
            // Restores the offer so the download can be started again.
            state.value = OtaState.UPDATE_AVAILABLE(payload)
            throw ex
        } catch (ex: UpdateException) {
            partial.get()?.delete()
            state.value = OtaState.ERROR(ex.error)
        } catch (_: Exception) {
            partial.get()?.delete()
            state.value = OtaState.ERROR(UpdateCheckError.NETWORK)
        }
    }

    companion object {
        private const val KEY_LAST_CHECK_EPOCH_SECONDS = "last_successful_check_epoch_seconds"
        /**
         * 6 × 60 × 60 = 21600 seconds.
         */
        private const val AUTOMATIC_CHECK_INTERVAL_SECONDS = 6L * 60L * 60L
    }
}
