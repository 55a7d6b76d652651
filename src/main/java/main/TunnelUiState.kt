package main

import app.main.ProbeResults
import app.pairing.PairedHostProfile
import app.proxy.ClientPreferences
import app.proxy.TrafficStatistics
import app.runtime.ServiceStatus

/**
 * What the main screen shows: the connection, its session, the paired host, the settings (null until
 * read), the diagnostics rows, the message and whether a pairing is under way.
 */
data class TunnelUiState(
    @JvmField val connection: ConnectionState,
    @JvmField val session: SessionState,
    @JvmField val profile: PairedHostProfile?,
    @JvmField val preferences: ClientPreferences?,
    @JvmField val diagnostics: ProbeResults,
    @JvmField val message: String?,
    @JvmField val connecting: Boolean,
)

/** The VPN service's status and error; [enabled] while the tunnel is up (the service connected). */
data class ConnectionState(@JvmField val enabled: Boolean, @JvmField val status: ServiceStatus, @JvmField val error: String?)

/** When the tunnel came up (null while down) and its traffic. */
data class SessionState(@JvmField val startedAt: Long?, @JvmField val traffic: TrafficStatistics)
