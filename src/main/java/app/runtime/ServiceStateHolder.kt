package app.runtime

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The VPN service's state that the screen reads, one per process (held by `main.AppGraph`): the
 * status, the figures of the running tunnel and the service's log lines that the diagnostics
 * report shows.
 */
class ServiceStateHolder {
    @JvmField
    val state = MutableStateFlow(ServiceState())

    fun log(message: String) {
        state.update { it.copy(logs = (it.logs + message).takeLast(MAX_LOG_LINES)) }
    }

    /** Applies a reducer (StatusUpdater, DispatchFunction, ConnectionStateMapper) to the state. */
    fun dispatch(reducer: (ServiceState) -> Any?) {
        state.update { reducer(it) as ServiceState }
    }

    fun publish(reducer: ServiceState.() -> ServiceState) {
        state.update { it.reducer() }
    }

    /** Back to idle after a stop, with [message] shown (or none); the log stays. */
    fun setStopMessage(message: String?) {
        state.update { ServiceState(statusMessage = message, logs = it.logs) }
    }

    private companion object {
        const val MAX_LOG_LINES = 200
    }
}
