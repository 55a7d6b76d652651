package app.main

import com.lanbeno.client.R
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pairing.lookupProfile

internal class ConnectionCheckTask(
    private val viewModel: ProxyCheckViewModel,
    private val host: String,
) {
    suspend fun run() {
        viewModel.connecting.value = true
        viewModel.message.value = null
        // Any exception from trimming, model lookup or the IO call ends up in onFailure, never
        // propagated, except a cancellation, which onFailure rethrows.
        runCatching {
            val trimmedHost = host.trim()
            val modelName = viewModel.deviceModelName()
            withContext(Dispatchers.IO) {
                viewModel.pairingClient.lookupProfile(trimmedHost, modelName)
            }
        }.onSuccess {
            viewModel.message.value = viewModel.context.getString(R.string.proxy_pairing_ready)
        }.onFailure { error ->
            if (error is CancellationException) {
                viewModel.connecting.value = false
                throw error
            }
            // Look through the whole cause chain so wrapped certificate errors are recognised.
            val messages = generateSequence(error) { it.cause }
                .map { "${it.javaClass.name}: ${it.message}" }
                .joinToString(" ")
            // Certificate and fingerprint text is checked before the exception type, so a wrapped
            // certificate error is reported as a pairing failure even when it is an
            // IllegalArgumentException.
            if (messages.contains("fingerprint", ignoreCase = true) ||
                messages.contains("certificate", ignoreCase = true)
            ) {
                viewModel.message.value = viewModel.context.getString(R.string.pairing_join_failed)
            } else {
                viewModel.message.value =
                    if (error is IllegalArgumentException) {
                        viewModel.context.getString(R.string.invalid_profile)
                    } else {
                        // Raw messages are capped at 180 characters.
                        error.message?.take(180) ?: viewModel.context.getString(R.string.connection_failed)
                    }
            }
        }.also {
            // Runs after both success and failure, so connecting is always reset.
            viewModel.connecting.value = false
        }
    }
}
