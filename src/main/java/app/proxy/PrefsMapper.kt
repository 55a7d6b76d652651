package app.proxy

import androidx.datastore.preferences.core.Preferences
import app.pairing.DnsMode
import app.pairing.DnsServers
import app.pairing.NetworkPolicyAction
import app.pairing.PowerMode
import app.pairing.ProxyScope
import kotlinx.coroutines.flow.FlowCollector

class PrefsMapper(
    private val delegate: FlowCollector<ClientPreferences>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        delegate.emit(
            ClientPreferences(
                routingMode = value[ClientPreferenceKeys.routingModeKey]
                    ?.let { stored -> runCatching { ProxyScope.valueOf(stored) }.getOrNull() }
                    ?: ProxyScope.ALL_APPLICATIONS,
                selectedPackageNames = value[ClientPreferenceKeys.selectedPackagesKey].orEmpty().split(*charArrayOf()).filter { it.isNotBlank() }.toSet(),
                criticalFailurePolicy = value[ClientPreferenceKeys.disconnectBehaviorKey]
                    ?.let { stored -> runCatching { NetworkPolicyAction.valueOf(stored) }.getOrNull() }
                    ?: NetworkPolicyAction.BLOCK,
                useAutomaticTunnelMtu = value[ClientPreferenceKeys.automaticMtuKey] ?: true,
                manualTunnelMtu = (value[ClientPreferenceKeys.manualMtuKey] ?: 1_400).coerceIn(1_280, 1_500),
                powerMode = value[ClientPreferenceKeys.performanceKey]
                    ?.let { stored -> runCatching { PowerMode.valueOf(stored) }.getOrNull() }
                    ?: PowerMode.BALANCED,
                automaticReconnect = value[ClientPreferenceKeys.reconnectKey] ?: true,
                dnsMode = value[ClientPreferenceKeys.dnsModeKey]
                    ?.let { stored -> runCatching { DnsMode.valueOf(stored) }.getOrNull() }
                    ?: DnsMode.AUTOMATIC,
                dnsResolvers = run {
                    val stored = value[ClientPreferenceKeys.dnsResolversKey]
                    val dnsMode = value[ClientPreferenceKeys.dnsModeKey]
                        ?.let { raw -> runCatching { DnsMode.valueOf(raw) }.getOrNull() }
                        ?: DnsMode.AUTOMATIC
                    // Missing, empty or oversized stored lists fall back to the mode's defaults.
                    if (
                        stored.isNullOrEmpty() ||
                        stored.length > 8196
                    ) {
                        DnsServers.serversFor(dnsMode)
                    } else {
                        stored.split(*charArrayOf()).takeIf { ClientPreferenceKeys.isValidDnsResolvers(it) }
                            ?: DnsServers.serversFor(dnsMode)
                    }
                }
            )
        )
    }
}
