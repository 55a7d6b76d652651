/*
 * Probes the paired host every 20 seconds with a SOCKS authentication handshake, and turns the
 * first failure into a status and a recovery action. The loop ends on cancellation or after
 * handling a single failure. Two inputs classify the failure: the thrown exception and the failure
 * kind last recorded by the TLS bridge. That classification picks the message, the status, and
 * whether to stop the VPN, restart the connection or reconnect.
 */
package app.vpn.client

import app.net.socks.BridgeException
import app.net.socks.ErrorKind
import app.net.socks.FailureKind
import app.net.socks.ProxyErrorClassifier
import app.net.socks.SocksAuthHandshake
import app.pairing.NetworkPolicyAction
import app.pairing.PairedHostProfile
import app.proxy.ClientPreferences
import app.runtime.ServiceStatus
import com.lanbeno.client.R
import com.lanbeno.client.service.ClientVpnService
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

suspend fun healthCheckTask(generation: Int, active: PairedHostProfile, host: ClientVpnService, settings: ClientPreferences) {
    while (true) {
        delay(20_000)
        try {
            withContext(Dispatchers.IO) { SocksAuthHandshake(active.username, active.sessionCredential, generation, null).invokeSuspend(Unit) }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that stopping the task is never reported as a host
            // failure.
            throw e
        } catch (e: Throwable) {
            // If the coroutine was cancelled while the handshake failed, it stops here and leaves
            // service state untouched.
            coroutineContext.ensureActive()
            val semanticFailure = e is BridgeException && e.kind == ErrorKind.AUTHENTICATION
            val typed = host.tlsBridge?.stateReader?.value?.failureKind
            // Any recorded kind outside the recoverable set counts as permanent, while a null kind
            // never does.
            val permanentFailure = typed != null && typed !in ProxyErrorClassifier.recoverableKinds
            val message = when {
                semanticFailure -> host.getString(R.string.error_connection_identity_changed)
                typed == FailureKind.SECURITY -> host.getString(R.string.error_certificate_trust)
                typed == FailureKind.PROTECTION -> host.getString(R.string.error_protection_layer)
                typed == FailureKind.PROTOCOL -> host.getString(R.string.error_protocol)
                typed == FailureKind.AUTHENTICATION -> host.getString(R.string.error_connection_identity_changed)
                else -> host.getString(R.string.error_pc_not_running)
            }
            host.runtime.log(
                if (semanticFailure) "Periodic SOCKS authentication health check was rejected"
                else "Periodic Host health check failed: ${e::class.java.simpleName}"
            )
            val stopOnFailure = settings.disconnectBehavior == NetworkPolicyAction.BLOCK
            // Only an authentication rejection under the BLOCK policy ends in ERROR, and every
            // other failure shows RECONNECTING.
            host.runtime.state.update {
                it.copy(
                    status = if (semanticFailure && stopOnFailure) ServiceStatus.ERROR else ServiceStatus.RECONNECTING,
                    statusMessage = message, canReconnect = host.tunnelDescriptor != null,
                    connected = false,
                )
            }
            if (settings.disconnectBehavior == NetworkPolicyAction.RESTORE_NETWORK) {
                host.stopVpn()
            } else {
                host.showNotification(host.getNotificationTitle(settings), true)
                // A rejection, a permanent failure or disabled reconnect restarts the connection
                // with the message, and otherwise a quiet reconnect is tried.
                if (semanticFailure || permanentFailure || !settings.reconnectEnabled) ClientVpnService.startConnection(host, message)
                else host.reconnect(false)
            }
            // A single handled failure ends this check loop.
            return
        }
    }
}
