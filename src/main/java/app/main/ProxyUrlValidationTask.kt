package app.main

import com.lanbeno.client.R
import app.pairing.NetworkPolicyAction
import app.pairing.PowerMode
import app.pairing.ProxyScope
import app.proxy.ClientPreferences

internal class ProxyUrlValidationTask(
    private val portStr: String,
    private val hosts: String,
    private val viewModel: ProxyCheckViewModel,
    private val method: ProxyScope,
    private val type: NetworkPolicyAction,
    private val enabled: Boolean,
    private val preference: PowerMode,
) {
    suspend fun run() {
        runCatching {
            // An empty or non-numeric port falls back to 1400.
            val resolvedPort = portStr.toIntOrNull() ?: 1400
            // Trims each comma-separated entry, drops blanks and duplicates: "a, b,,a" gives {a,
            // b}, and an empty string gives an empty set.
            val resolvedHosts = hosts.split(',')
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .toSet()

            val newProfile = ClientPreferences.copy(
                viewModel.uiState.value.preferences,
                method, resolvedHosts, type, enabled, resolvedPort, preference,
            )
            viewModel.clientPreferencesRepository.saveClientPreferences(newProfile)
            // Shown only when the save returns without throwing.
            viewModel.message.value = viewModel.context.getString(R.string.settings_saved)
        }.onFailure { error ->
            viewModel.message.value =
                error.message?.take(180) ?: viewModel.context.getString(R.string.security_requires_ca_trust)
        }
    }
}
