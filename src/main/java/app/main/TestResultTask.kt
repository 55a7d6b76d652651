package app.main

import com.lanbeno.client.R
import app.pairing.PairedHostProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pairing.PairingFailure
import pairing.testProxy

internal class TestResultTask(
    private val viewModel: ProxyCheckViewModel,
    private val endpoint: PairedHostProfile,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val running = CheckResult(CheckStatus.RUNNING, viewModel.context.getString(R.string.device_running))
        // All four rows show RUNNING before the blocking test starts; the true flag marks this
        // draft as in progress.
        viewModel.draft.value =
            CheckReport(
                true,
                client = running,
                proxy = running,
                hostUrl = running,
                endpoint = running,
            )
        val result = withContext(Dispatchers.IO) {
            viewModel.pairing.testProxy(endpoint)
        }

        val hostVerified = result.hostReached
        val hostStatus = if (hostVerified) CheckStatus.PASS else CheckStatus.FAIL

        val rawStatus = result.authenticated
        val proxyStatus = if (rawStatus) CheckStatus.PASS else CheckStatus.FAIL

        val hostMsg = result.failure
        // A null failure means the test finished without a failure reason and shows "done"; every
        // enum value needs a branch.
        val hostDetail = when (hostMsg) {
            null -> viewModel.context.getString(R.string.done)
            PairingFailure.FULL -> viewModel.context.getString(R.string.pairing_join_failed)
            PairingFailure.INVALID -> viewModel.context.getString(R.string.host_unreachable)
            PairingFailure.LINKED_PROFILE -> viewModel.context.getString(R.string.linked_profile_decrypt_failed)
            PairingFailure.NAME -> viewModel.context.getString(R.string.invalid_windows_device_name)
            PairingFailure.DISPLAY_NAME -> viewModel.context.getString(R.string.host_config_changed)
        }

        // The client row shows whether the host was reached, and the proxy row shows
        // authentication with the failure detail.
        val proxyCheck = CheckResult(
            hostStatus,
            if (hostVerified) viewModel.context.getString(R.string.host_reached_via_socks) else viewModel.context.getString(R.string.socks_pairing_failed),
        )

        val controlCheck = CheckResult(
            proxyStatus,
            hostDetail,
        )

        val proxyResultText = viewModel.pairingResult(result, useProxy = true)

        val finalMsg = viewModel.pairingResult(result, useProxy = false)

        // The final draft clears the in-progress flag and is stamped with the wall-clock time it
        // was built.
        viewModel.draft.value =
            CheckReport(
                false,
                client = proxyCheck,
                proxy = controlCheck,
                hostUrl = proxyResultText,
                endpoint = finalMsg,
                generatedAt = System.currentTimeMillis(),
            )
    }
}
