/*
 * Recovers from a TUN-path stall by letting MtuSelector choose between keeping the TUN, stopping
 * with an error, giving up on MTU fallback, or rebuilding the TUN at the next MTU candidate. The
 * choice and any rebuild run under startMutex, and they only record their outcome in local flags.
 * The follow-up action (proxy reconnect, error notification or shutdown) runs after the lock is
 * released. runState is checked again at each step, so recovery stops as soon as it is no longer
 * clear.
 */
package app.vpn.client

import app.net.socks.MtuExhausted
import app.net.socks.MtuSelector
import app.net.socks.Reestablish
import app.net.socks.RetainTun
import app.net.socks.StallDecision
import app.pairing.NetworkPolicyAction
import app.proxy.TunResultFailure
import app.proxy.TunResultSuccess
import app.runtime.ServiceStatus
import com.lanbeno.client.R
import com.lanbeno.client.service.ClientVpnService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

internal suspend fun ClientVpnService.recoverVpn() {
        // Outcome flags: at most one branch below sets any of them, so the later when runs a
        // single action.
        var failure: Throwable? = null
        var retainTunnel = false
        var restartTun = false
        var reconnect = false
        startMutex.withLock {
            // Returning from inside withLock still releases the mutex, because withLock unlocks in
            // a finally block.
            if (!runState.isClear()) return
            // Without both a profile and its config there is nothing to rebuild, so recovery
            // quietly ends.
            val profile = currentProfile ?: return
            val config = currentConfig ?: return
            // decide works from the network policy, the MTU candidate list, the current index and
            // whether fallback was already used.
            when (val decision = MtuSelector.decide(config.networkPolicy, portCandidates, candidateIndex, fallbackActive)) {
                RetainTun -> {
                    // Marks fallback as used, so the next decide call sees fallbackActive as true.
                    fallbackActive = true
                    runtime.log("BLOCK retained the existing TUN and MTU ${portCandidates[candidateIndex]}; restarting only proxy/native transport")
                    retainTunnel = true
                }
                StallDecision -> {
                    runtime.log("Repeated TUN-path stall after bounded BLOCK recovery; retaining the TUN until explicit retry or disconnect")
                    teardownTunnel()
                    // Throws if the coroutine was cancelled during teardown, so no error state is
                    // published.
                    currentCoroutineContext().ensureActive()
                    // Teardown may have changed runState, so the ERROR state and the notification
                    // only apply while it is still clear.
                    if (runState.isClear()) {
                        runtime.state.update {
                            it.copy(status = ServiceStatus.ERROR, statusMessage = errorText(config), canReconnect = true, connected = false)
                        }
                        restartTun = true
                    }
                }
                MtuExhausted -> {
                    runtime.log("MTU fallback exhausted at ${portCandidates[candidateIndex]}; restoring network")
                    reconnect = true
                }
                is Reestablish -> {
                    if (!runState.isClear()) return
                    // The index advances before the rebuild, so a later stall picks from the next
                    // candidate even if this attempt fails.
                    candidateIndex = decision.nextIndex
                    runtime.log("Re-establishing TUN with MTU ${decision.mtu} after a confirmed TUN-path stall")
                    runtime.state.update { it.copy(status = ServiceStatus.STARTING, mtu = decision.mtu) }
                    val result = reestablishTun()
                    currentCoroutineContext().ensureActive()
                    // Stop here if runState changed while the TUN was being re-established.
                    if (!runState.isClear()) return
                    when (result) {
                        // Failures are stored, not thrown, so the shutdown happens after the lock
                        // is released.
                        TunResultFailure -> failure = IllegalStateException(getString(R.string.error_tunnel_create_failed))
                        TunResultSuccess -> try {
                            refreshTunnelState()
                            bringUpTunnel(profile, config, decision.mtu)
                            refreshTunnelState()
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                }
            }
        }
        // Check again, since runState may have changed between releasing the lock and acting.
        if (!runState.isClear()) return
        when {
            retainTunnel -> reconnect(userInitiated = false)
            restartTun -> showNotification(notificationTitle(currentConfig), error = true)
            // compareAndSet lets only the caller that flips the flag from false to true close the
            // sockets and shut down.
            reconnect -> if (runState.flag.compareAndSet(false, true)) {
                closeActiveSockets()
                shutdownTunnel(restoreNetwork = true)
            }
            failure != null -> {
                runtime.log("MTU restart failed: ${failure?.javaClass?.simpleName}")
                // The network is restored only when the policy is RESTORE_NETWORK.
                val restore = currentConfig?.networkPolicy == NetworkPolicyAction.RESTORE_NETWORK
                if (runState.flag.compareAndSet(false, true)) {
                    closeActiveSockets()
                    shutdownTunnel(restoreNetwork = restore)
                }
            }
        }
    }
