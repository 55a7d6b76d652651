package app.proxy

/** The outcome of `TunnelController.startWithLock`. */
sealed interface TunStartResult

object TunStartSuccess : TunStartResult

data class TunStartFailure(val message: String, val cause: Throwable? = null) : TunStartResult

/** The outcome of `TunnelController.stopWithLock`: whether the engine has exited. */
sealed interface TunRecoveryResult

object TunResultSuccess : TunRecoveryResult

object TunResultFailure : TunRecoveryResult
