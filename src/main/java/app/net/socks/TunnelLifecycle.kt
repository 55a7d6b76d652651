package app.net.socks

import kotlinx.coroutines.Job

/**
 * The engine's state and the generation of the start that owns it. Each start claims a new
 * generation, so an engine that returns late cannot change the state of a newer one.
 */
data class TunnelLifecycle(val state: TunnelState = TunnelState.IDLE, val generation: Long = 0L) {
    fun hasGeneration(generation: Long): Boolean = this.generation == generation

    /** The engine of [generation] has returned: back to IDLE, unless a newer start owns the state. */
    fun finish(generation: Long): TunnelLifecycle = if (hasGeneration(generation)) copy(state = TunnelState.IDLE) else this

    fun markStoppingIfCurrent(generation: Long): TunnelLifecycle =
        if (hasGeneration(generation) && (state == TunnelState.STARTING || state == TunnelState.RUNNING)) copy(state = TunnelState.STOPPING) else this

    /**
     * The lifecycle after the engine of [generation] returned, and whether that exit was asked
     * for: an exit while RUNNING is UNEXPECTED; while starting or stopping someone waits for it
     * (REQUESTED); one of an older generation is IGNORED.
     */
    fun exit(generation: Long): HevNativeExitTransition = HevNativeExitTransition(
        finish(generation),
        when {
            !hasGeneration(generation) -> ExitDisposition.IGNORED
            state == TunnelState.RUNNING -> ExitDisposition.UNEXPECTED
            else -> ExitDisposition.REQUESTED
        }
    )
}

/** A start's claim: the lifecycle it moves to and the generation it owns. */
internal data class UpdateManifest(val lifecycle: TunnelLifecycle, val generation: Long)

/** The running engine of one generation; [job] ends when the engine returns. */
class EngineSession(val generation: Long, val job: Job)
