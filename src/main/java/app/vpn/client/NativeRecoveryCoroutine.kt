/*
 * Rebuilds the native tunnel after a failure, making a bounded number of attempts with a backoff
 * delay before each one. Each attempt holds startMutex while it updates the runtime state to
 * RECONNECTING, tears down the old tunnel, and then establishes a new tun and starts the bridge.
 * The loop returns as soon as an attempt succeeds, or when the service stops running. It stops
 * retrying early on an authentication failure or a failure kind that is not ignored. If every
 * attempt fails while the service is still active, it publishes a recovery-failed state and shows
 * a notification.
 */
package app.vpn.client

import app.runtime.ServiceStatus
import app.net.socks.FailureKind
import app.net.socks.ProxyErrorClassifier
import app.proxy.TunResultFailure
import com.lanbeno.client.service.ClientVpnService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

internal suspend fun ClientVpnService.NativeRecoveryCoroutine(dryRun: Boolean) {
        // A dry run makes one attempt with no wait. A null config or disabled reconnect gives an
        // empty array, so the loop is skipped and the failure is published at once.
        val delays = when {
            dryRun -> longArrayOf(0)
            currentConfig?.reconnectEnabled != true -> longArrayOf()
            else -> longArrayOf(
                ProxyErrorClassifier.backoffMillis(1),
                ProxyErrorClassifier.backoffMillis(2),
                ProxyErrorClassifier.backoffMillis(3)
            )
        }
        var authFailure = false
        var lastFailure: FailureKind? = null
        for ((attemptIndex, delayMs) in delays.withIndex()) {
            delay(delayMs)
            // Outside a dry run, losing the active endpoint ends recovery without publishing a
            // failure.
            if (!runState.isActive() || !dryRun && endpointState.activeEndpoint == null) return
            val recovered = startMutex.withLock {
                // runState is checked again because it can change during the delay or while
                // waiting for the lock.
                if (!runState.isActive()) return@withLock false
                val descriptor = tunnelDescriptor ?: return@withLock false
                // lastProfile takes priority over currentProfile.
                val profile = lastProfile ?: currentProfile ?: return@withLock false
                val config = currentConfig ?: return@withLock false
                runtime.state.update {
                    it.copy(
                        status = ServiceStatus.RECONNECTING,
                        serverLabel = connectionLabel(config),
                        reconnectAttempt = attemptIndex + 1
                    )
                }
                runtime.log("Bounded native recovery attempt ${attemptIndex + 1}")
                val stopResult = teardownTunnel()
                // Cancellation during teardown stops the attempt before a new tunnel is built.
                currentCoroutineContext().ensureActive()
                // A failed teardown fails this attempt without recording a failure kind, so the
                // loop moves on to the next delay.
                if (!runState.isActive() || stopResult == TunResultFailure) return@withLock false
                try {
                    settleTunnel()
                    val established = establishTun(profile)
                    currentProfile = established.profile
                    runtime.state.update {
                        it.copy(endpoint = "${established.profile.host}:${established.profile.port}")
                    }
                    // Fall back to the default MTU when the selected index is out of range.
                    val mtu = mtuCandidates.getOrElse(mtuIndex) { 1400 }
                    startTunnelBridge(established.profile, config, mtu, descriptor, established.transport)
                    settleTunnel()
                    true
                } catch (e: CancellationException) {
                    // Rethrowing here keeps the Throwable handler below from swallowing coroutine
                    // cancellation.
                    throw e
                } catch (error: Throwable) {
                    if (runState.isActive()) {
                        runtime.log("Native recovery failed: ${error.javaClass.simpleName}")
                        authFailure = ClientVpnService.hasAuthenticationFailure(error)
                        // Kinds in ignoredKinds leave lastFailure unchanged, so a later attempt
                        // can still run.
                        val kind = ClientVpnService.classifyFailure(error)
                            .takeUnless { it in ProxyErrorClassifier.ignoredKinds }
                        if (kind != null) {
                            lastFailure = kind
                        }
                        teardownTunnel()
                        currentCoroutineContext().ensureActive()
                    }
                    false
                }
            }
            if (recovered) return
            // Once an authentication failure or a recorded kind is seen, the remaining delays are
            // skipped.
            if (authFailure || lastFailure != null) break
        }
        if (runState.isActive()) {
            runtime.publish { recoveryFailedState(authFailure, lastFailure) }
            // Active state is checked again because the publish step runs before the notification.
            if (runState.isActive()) {
                showNotification(getNotificationTitle(currentConfig), true)
            }
        }
    }
