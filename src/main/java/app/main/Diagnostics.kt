package app.main

import app.pairing.PairedHostProfile
import app.pairing.ProxyScope
import app.runtime.ServiceState

/** How far one diagnostics row got; IDLE until the first run. */
enum class DiagnosticStatus { IDLE, RUNNING, PASS, FAIL }

/** One diagnostics row: its status and the text shown beside it. */
data class DiagnosticItem(@JvmField val status: DiagnosticStatus, @JvmField val detail: String)

/**
 * The four diagnostics rows, [running] while a run is in progress, stamped when a run ends. The
 * diagnostics task names the rows client, proxy, hostUrl and endpoint; the report and the screen
 * by what they show.
 */
class ProbeResults(
    @JvmField val running: Boolean,
    client: DiagnosticItem,
    proxy: DiagnosticItem,
    hostUrl: DiagnosticItem,
    endpoint: DiagnosticItem,
    @JvmField val generatedAt: Long? = null,
) {
    @JvmField val hostReachability = client
    @JvmField val socksAuthentication = proxy
    @JvmField val hostDnsProbe = hostUrl
    @JvmField val hostTcpProbe = endpoint
}

// The diagnostics task's names for the same model
typealias CheckReport = ProbeResults
typealias CheckResult = DiagnosticItem
typealias CheckStatus = DiagnosticStatus

/** What the shared diagnostic report tells: the service, the paired host, the routing and the last diagnostics. */
class ReportState(
    @JvmField val service: ServiceState,
    @JvmField val profile: PairedHostProfile?,
    @JvmField val routing: Routing,
    @JvmField val probes: ProbeResults,
) {
    class Routing(@JvmField val scope: ProxyScope)
}
