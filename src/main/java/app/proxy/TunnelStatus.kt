package app.proxy

/** What the service's collectors see of the engine: the same values as [TunnelStatus]. */
interface TunnelEvent

/** The native engine's status as `TunnelController.stateFlow` publishes it. */
sealed interface TunnelStatus : TunnelEvent {
    /** True while no engine is starting, running or stopping. */
    val isIdle: Boolean get() = this !is TunnelStarting && this !is TunnelRunning && this !is TunnelStopping
}

object TunnelIdle : TunnelStatus

object TunnelStarting : TunnelStatus

object TunnelRunning : TunnelStatus

object TunnelStopping : TunnelStatus

/** The engine exited while running, without a stop being asked for; [exitCode] is what it returned. */
data class TunnelStopped(val exitCode: Int) : TunnelStatus

/** The engine could not start or stop, or exited with an error; [message] is shown to the user. */
data class TunError(val message: String) : TunnelStatus
