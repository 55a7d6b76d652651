package app.main

import androidx.compose.runtime.State
import app.control.ControlManager
import app.control.TelemetryConsent
import app.net.socks.TlsBridgeSnapshot
import app.runtime.ServiceState
import com.lanbeno.client.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import main.TunnelUiState

/**
 * One-argument lambdas of the app, merged into one class; [kind] picks one. Kind 0: the screen's
 * answer to the usage-report question (scope [first], activity [second], screen state [third]):
 * the consent is stored, then the control plane synced with it, keyed by the connection's status.
 * Kind 1: the VPN service's bridge monitor (VpnStateHandler) folds the local bridge's snapshot
 * ([first]) into the service's state, as the diagnostics report shows it; the status itself is left
 * to the handler.
 */
class ConnectionStateMapper(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(argument: Any?): Any? = when (kind) {
        0 -> {
            val manager = (second as MainActivity).deferredDependency.value as ControlManager
            manager.setConsent(argument as TelemetryConsent)
            @Suppress("UNCHECKED_CAST")
            val key = (third as State<TunnelUiState>).value.connection.status.name
            (first as CoroutineScope).launch { manager.refresh(key) }
        }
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
