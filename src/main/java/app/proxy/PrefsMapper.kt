/*
 * Turns a flow of DataStore preferences into ClientPreferences by mapping each emitted snapshot
 * and forwarding it to the delegate collector. Each field falls back to a default when its key is
 * absent. A stored enum name that no longer parses also falls back to a default instead of
 * failing.
 */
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
        // Selected packages are stored joined by newlines; blank entries are dropped, so an empty
        // or missing value yields an empty set. Manual MTU defaults to 1,400 and is clamped, so
        // 9,000 becomes 1,500 and 576 becomes 1,280.
        delegate.emit(
            ClientPreferences(
                value[ClientPreferenceKeys.routingModeKey]
                    ?.let { stored -> runCatching { ProxyScope.valueOf(stored) }.getOrNull() }
                    ?: ProxyScope.ALL_APPLICATIONS,
                value[ClientPreferenceKeys.selectedPackagesKey].orEmpty().split('\n').filter { it.isNotBlank() }.toSet(),
                value[ClientPreferenceKeys.disconnectBehaviorKey]
                    ?.let { stored -> runCatching { NetworkPolicyAction.valueOf(stored) }.getOrNull() }
                    ?: NetworkPolicyAction.BLOCK,
                value[ClientPreferenceKeys.automaticMtuKey] ?: true,
                (value[ClientPreferenceKeys.manualMtuKey] ?: 1_400).coerceIn(1_280, 1_500),
                value[ClientPreferenceKeys.performanceKey]
                    ?.let { stored -> runCatching { PowerMode.valueOf(stored) }.getOrNull() }
                    ?: PowerMode.BALANCED,
                value[ClientPreferenceKeys.reconnectKey] ?: true,
                value[ClientPreferenceKeys.dnsModeKey]
                    ?.let { stored -> runCatching { DnsMode.valueOf(stored) }.getOrNull() }
                    ?: DnsMode.AUTOMATIC,
                run {
                    val stored = value[ClientPreferenceKeys.dnsResolversKey]
                    // The DNS mode is parsed again here so that the resolver fallback matches the
                    // mode field above.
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
                        // A list that fails the validity check is replaced as a whole by the
                        // mode's defaults rather than filtered entry by entry.
                        stored.split('\n').takeIf { ClientPreferenceKeys.isValidDnsResolverList(it) }
                            ?: DnsServers.serversFor(dnsMode)
                    }
                }
            )
        )
    }
}
