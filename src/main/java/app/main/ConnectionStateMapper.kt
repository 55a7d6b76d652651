package app.main

import app.net.socks.TlsBridgeSnapshot
import app.runtime.ServiceState

/**
 * One-argument lambdas of the app, merged into one class; [kind] picks one. Kind 1: the VPN
 * service's bridge monitor (VpnStateHandler) folds the local bridge's snapshot ([first]) into the
 * service's state, as the diagnostics report shows it; the status itself is left to the handler.
 */
class ConnectionStateMapper(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(argument: Any?): Any? = when (kind) {
        1 -> {
            val snapshot = first as TlsBridgeSnapshot
            (argument as ServiceState).copy(
                tlsState = "listening=${snapshot.listening} tlsVerified=${snapshot.tlsVerified} sessions=${snapshot.activeTlsSessions} " +
                    "failures=${snapshot.consecutiveFailures} lastError=${snapshot.lastError ?: "none"}",
            )
        }
        else -> throw IllegalArgumentException("No lambda of kind $kind")
    }
}
