package app.main

import com.lanbeno.client.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import offer.PairingOffer
import pairing.PairingCodeRejectedException
import pairing.createPairing

internal class ProxyTestTask(
    private val viewModel: ProxyCheckViewModel,
    private val host: String,
    private val offer: PairingOffer,
) {
    suspend fun run() {
        viewModel.connecting.value = true
        viewModel.message.value = null
        runCatching {
            val token = offer.token
            val modelName = viewModel.deviceModelName()
            withContext(Dispatchers.IO) {
                // The lambda always returns the offer already held, so no second offer is fetched.
                viewModel.pairingClient.createPairing(host, token, modelName) { offer }
            }
        }.onSuccess {
            viewModel.message.value = viewModel.context.getString(R.string.proxy_pairing_ready)
        }.onFailure { error ->
            if (error is PairingCodeRejectedException) {
                viewModel.message.value =
                    if (error.codeLow == 0) {
                        viewModel.context.getString(R.string.proxy_pairing_code_locked)
                    } else {
                        viewModel.context.getString(
                            R.string.proxy_pairing_code_rejected,
                            error.codeLow,
                            ((error.codeHigh + 999) / 1000).coerceAtLeast(1),
                        )
                    }
                // A rejected code skips the cause-chain matching below.
                return@onFailure
            }
            // Look through the whole cause chain so wrapped certificate errors are recognised.
            val messages = generateSequence(error) { it.cause }
                .map { "${it.javaClass.name}: ${it.message}" }
                .joinToString(" ")
            viewModel.message.value =
                when {
                    // Order matters: a message holding both "certificate" and "expired" is
                    // reported as a pairing failure.
                    messages.contains("fingerprint", ignoreCase = true) ||
                        messages.contains("certificate", ignoreCase = true) ->
                        viewModel.context.getString(R.string.pairing_join_failed)

                    messages.contains("expired", ignoreCase = true) ->
                        viewModel.context.getString(R.string.proxy_pairing_expired)

                    else -> error.message?.take(180)
                        ?: viewModel.context.getString(R.string.connection_failed)
                }
        }.also {
            // Runs after both success and failure, so connecting is always reset.
            viewModel.connecting.value = false
        }
    }
}
