/*
 * Drives a native TUN engine through start and stop, and publishes its status on stateFlow and its
 * traffic statistics on eventFlow. Each start takes a new generation number and stores it in a
 * TunnelLifecycle. The engine coroutine, the stats poller and the stop paths all check that
 * generation, so work left over from an older run cannot overwrite a newer one. Lifecycle, session
 * and the poller job are only read or written under the lock monitor. The Mutex used by the
 * *WithLock entry points keeps whole start and stop sequences from interleaving. startEngine
 * launches the blocking native call on the IO scope, then polls until the engine reports running,
 * exits, or runs out of time; stopEngine cancels the poller, asks the engine to stop and waits for
 * its job.
 */
package app.net.socks

import app.proxy.TrafficStatistics
import app.proxy.TunError
import app.proxy.TunRecoveryResult
import app.proxy.TunResultFailure
import app.proxy.TunResultSuccess
import app.proxy.TunStartFailure
import app.proxy.TunStartResult
import app.proxy.TunStartSuccess
import app.proxy.TunnelIdle
import app.proxy.TunnelProfile
import app.proxy.TunnelRunning
import app.proxy.TunnelStarting
import app.proxy.TunnelStatus
import app.proxy.TunnelStopping
import app.proxy.TunnelStopped
import com.lanbeno.client.tunnel.HevNative
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class TunnelController {

    /**
     * SupervisorJob keeps a failed engine or poller coroutine from cancelling the scope or its
     * siblings.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    /**
     * A plain monitor for short, non-suspending updates, so the engine coroutine can take it too;
     * no suspend call may run while it is held.
     */
    private val lock = Any()

    private val _stateFlow = MutableStateFlow<TunnelStatus>(TunnelIdle)
    val stateFlow: StateFlow<TunnelStatus> = _stateFlow

    /**
     * Internal so code in the same module can publish into it; every return from stopEngine resets
     * it to an empty TrafficStatistics.
     */
    internal val _eventFlow = MutableStateFlow(TrafficStatistics())
    val eventFlow: StateFlow<TrafficStatistics> = _eventFlow

    private var lifecycle = TunnelLifecycle()
    private var session: EngineSession? = null
    private var watchdogJob: Job? = null

    /**
     * True only while the given generation is the current one and its state is RUNNING.
     */
    internal fun isRunningGeneration(generation: Long): Boolean =
        synchronized(lock) {
            lifecycle.hasGeneration(generation) &&
                lifecycle.state == TunnelState.RUNNING
        }

    /**
     * Holds the mutex across the whole start, so a stopWithLock call waits until the polling loop
     * has finished.
     */
    suspend fun startWithLock(profile: TunnelProfile): TunStartResult =
        mutex.withLock { startEngine(profile) }

    suspend fun stopWithLock(): TunRecoveryResult =
        mutex.withLock { stopEngine() }

    suspend fun startEngine(profile: TunnelProfile): TunStartResult {
        val started = synchronized(lock) {
            val current = lifecycle
            // Only an IDLE lifecycle may start; STARTING, RUNNING, STOPPING and STOP_TIMED_OUT all
            // yield null, and the caller gets a failure from describeState.
            val next = if (current.state != TunnelState.IDLE) {
                null
            } else {
                // Generations wrap from Long.MAX_VALUE back to 1, so this code never hands out 0;
                // for example, generation 5 becomes 6.
                val generation = if (current.generation == Long.MAX_VALUE) 1L else current.generation + 1L
                UpdateManifest(
                    lifecycle = TunnelLifecycle(TunnelState.STARTING, generation),
                    generation = generation
                )
            }
            if (next != null) {
                lifecycle = next.lifecycle
                _stateFlow.value = TunnelStarting
            }
            next
        }

        if (started == null) {
            return TunStartFailure(describeState())
        }

        val generation = started.generation
        // If library loading or config building throws, the lifecycle returns to IDLE only if it
        // still carries this generation in STARTING.
        val config = try {
            HevNative.load()
            TunnelConfigWriter.buildConfig(profile)
        } catch (t: Throwable) {
            synchronized(lock) {
                val current = lifecycle
                lifecycle = if (current.hasGeneration(generation) && current.state == TunnelState.STARTING) {
                    current.copy(state = TunnelState.IDLE)
                } else {
                    current
                }
                _stateFlow.value = TunError("تعذر تحميل محرك النفق")
            }
            return TunStartFailure("تعذر تحميل محرك النفق", t)
        }

        // يكتمل برمز خروج المحرك الأصلي عند عودته
        val startupResult = CompletableDeferred<Int>()
        // LAZY so the session is recorded under the lock before the native call can run; an engine
        // that exited at once would otherwise clear session before it was set, leaving a stale
        // session behind.
        val engineJob = scope.async(start = CoroutineStart.LAZY) {
            val code = try {
                HevNative.nativeStart(config, profile.tunFd, generation)
            } catch (t: Throwable) {
                synchronized(lock) {
                    session = null
                    lifecycle = lifecycle.finish(generation)
                    _stateFlow.value = TunError("استدعاء محرك TUN الأصلي فشل")
                }
                // The startup loop below rethrows the failure instead of waiting out its timeout.
                startupResult.completeExceptionally(t)
                throw t
            }
            startupResult.complete(code)
            synchronized(lock) {
                session = null
                // An exit nobody asked for while running reaches the service as TunnelStopped.
                val exit = lifecycle.exit(generation)
                lifecycle = lifecycle.finish(generation)
                // An exit that is not UNEXPECTED becomes TunnelIdle for code 0 and TunError
                // otherwise; for example, an unexpected exit with code 3 publishes
                // TunnelStopped(3).
                _stateFlow.value = if (exit.disposition == ExitDisposition.UNEXPECTED) TunnelStopped(code) else if (code == 0) TunnelIdle else TunError("توقف محرك TUN برمز $code")
            }
        }

        val engineSession = EngineSession(generation, engineJob)
        synchronized(lock) {
            if (!lifecycle.hasGeneration(generation)) {
                // Throws IllegalStateException if the lifecycle no longer carries this generation.
                error("HEV lifecycle generation was lost before native start")
            }
            session = engineSession
        }
        engineJob.start()

        try {
            // Up to 200 rounds, each waiting at most 25 ms for an exit code: about 5 s, plus the
            // time of the nativeIsRunning calls, before giving up.
            repeat(200) {
                val alreadyRunning = runCatching { HevNative.nativeIsRunning() }.getOrDefault(false)
                // tryMarkRunning refuses if the lifecycle has already left STARTING for this
                // generation; polling then continues until the exit code arrives or the rounds run
                // out.
                if (alreadyRunning && tryMarkRunning(generation)) {
                    scheduleStatsTimer(profile.mode.name, generation)
                    return TunStartSuccess
                }
                val exitCode = withTimeoutOrNull(25L) { startupResult.await() }
                if (exitCode != null) return TunStartFailure("فشل تشغيل محرك TUN برمز $exitCode")
            }
        } catch (cancelled: CancellationException) {
            // A cancelled caller still asks the engine to stop before the cancellation propagates.
            stopNative()
            throw cancelled
        }

        // On the timeout path, wait up to 5 s for the engine job; if it is still alive, the
        // lifecycle is parked in STOP_TIMED_OUT, and startEngine refuses to start from that state.
        stopNative()
        val stoppedBeforeReuse = waitForStop(engineSession)
        val timeoutMessage = if (stoppedBeforeReuse) {
            "انتهت مهلة بدء محرك TUN"
        } else {
            "انتهت مهلة بدء محرك TUN ولم يخرج المحرك السابق؛ رُفضت إعادة التشغيل لمنع التداخل"
        }
        synchronized(lock) {
            if (!stoppedBeforeReuse) {
                val current = lifecycle
                lifecycle = if (current.hasGeneration(generation) && current.state == TunnelState.STOPPING) {
                    current.copy(state = TunnelState.STOP_TIMED_OUT)
                } else {
                    current
                }
            }
            _stateFlow.value = TunError(timeoutMessage)
        }
        return TunStartFailure(timeoutMessage)
    }

    /**
     * Moves STARTING to RUNNING only for the matching generation, and reports whether the move
     * happened, so TunnelRunning is published at most once per start.
     */
    private fun tryMarkRunning(generation: Long): Boolean = synchronized(lock) {
        val current = lifecycle
        val next = if (current.hasGeneration(generation) && current.state == TunnelState.STARTING) {
            current.copy(state = TunnelState.RUNNING)
        } else {
            current
        }
        val marked = lifecycle.state == TunnelState.STARTING && next.state == TunnelState.RUNNING
        lifecycle = next
        if (marked) {
            _stateFlow.value = TunnelRunning
        }
        marked
    }

    private fun scheduleStatsTimer(mode: String, generation: Long) {
        val interval = when (mode) {
            "BATTERY_SAVER"      -> 2000L
            "HIGH_PERFORMANCE"   -> 500L
            else                 -> 1000L
        }
        val startMs = System.currentTimeMillis()
        // Created lazily and started only if this generation is still RUNNING under the lock, in
        // which case it replaces and cancels any earlier poller; otherwise it is cancelled before
        // it ever runs.
        val timer = scope.async(start = CoroutineStart.LAZY) {
            with(StatsPoller(startMs, this@TunnelController, generation, interval)) { invoke() }
        }
        synchronized(lock) {
            if (lifecycle.hasGeneration(generation) && lifecycle.state == TunnelState.RUNNING) {
                watchdogJob?.cancel()
                watchdogJob = timer
                timer.start()
            } else {
                timer.cancel()
            }
        }
    }

    /**
     * With no session this does nothing; otherwise it marks the session as stopping and calls
     * nativeStop outside the lock. Failures from nativeStop are swallowed, so callers learn the
     * outcome from waitForStop.
     */
    private fun stopNative() {
        val generation = synchronized(lock) {
            val current = session
            if (current != null) {
                lifecycle = lifecycle.markStoppingIfCurrent(current.generation)
                _stateFlow.value = TunnelStopping
            }
            current?.generation
        }
        if (generation != null) {
            runCatching { HevNative.nativeStop(generation) }
        }
    }

    suspend fun stopEngine(): TunRecoveryResult {
        val engineSession = synchronized(lock) {
            val current = session
            if (current == null) {
                // A fresh TunnelLifecycle that keeps the current generation, so numbering keeps
                // counting up across stops.
                lifecycle = TunnelLifecycle(generation = lifecycle.generation)
                _stateFlow.value = TunnelIdle
            } else {
                lifecycle = lifecycle.markStoppingIfCurrent(current.generation)
                _stateFlow.value = TunnelStopping
            }
            current
        }

        // The poller is detached under the lock, then cancelled and joined for up to 1 s outside
        // it, because join suspends and cannot run inside synchronized.
        val pendingWatchdog = synchronized(lock) {
            val current = watchdogJob
            watchdogJob = null
            current
        }
        pendingWatchdog?.cancel()
        withTimeoutOrNull(1_000L) { pendingWatchdog?.join() }

        if (engineSession == null) {
            _eventFlow.value = TrafficStatistics()
            return TunResultSuccess
        }

        stopNative()
        val stopped = waitForStop(engineSession)
        synchronized(lock) {
            var stopTimedOut = false
            // A timeout counts only if this session is still current; STOP_TIMED_OUT then blocks
            // starts until a stop call finds no session.
            if (!stopped && session?.generation == engineSession.generation) {
                val current = lifecycle
                lifecycle = if (current.hasGeneration(engineSession.generation) && current.state == TunnelState.STOPPING) {
                    current.copy(state = TunnelState.STOP_TIMED_OUT)
                } else {
                    current
                }
                _stateFlow.value =
                    TunError(
                        "لم يخرج محرك TUN ضمن مهلة الإيقاف؛ رُفضت إعادة التشغيل لمنع تداخل المحركات"
                    )
                stopTimedOut = true
            }
            // When the engine has gone and the lifecycle is IDLE, this replaces whatever status
            // the exit handler published, such as a TunError for a nonzero exit code.
            if (!stopTimedOut && session == null && lifecycle.state == TunnelState.IDLE) {
                _stateFlow.value = TunnelIdle
            }
        }
        _eventFlow.value = TrafficStatistics()
        return if (stopped) {
            TunResultSuccess
        } else {
            TunResultFailure
        }
    }

    private fun describeState(): String = when (synchronized(lock) { lifecycle.state }) {
        // Only STOPPING and STOP_TIMED_OUT get the message about the previous engine still
        // running; the other three states share one message.
        TunnelState.STOPPING, TunnelState.STOP_TIMED_OUT -> {
            "محرك TUN السابق لم يخرج بعد؛ رُفضت إعادة التشغيل لمنع التداخل"
        }
        TunnelState.IDLE -> "محرك النفق يعمل بالفعل"
        TunnelState.STARTING -> "محرك النفق يعمل بالفعل"
        TunnelState.RUNNING -> "محرك النفق يعمل بالفعل"
    }

    private suspend fun waitForStop(target: EngineSession): Boolean {
        // True only if the engine job completed within 5 s, whether it ended normally or with the
        // native failure rethrown.
        val drained = withTimeoutOrNull(5_000L) {
            target.job.join()
            true
        }
        return drained == true
    }
}
