package app.runtime

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The VPN service's state that the screen reads, one per process (held by `main.AppGraph`): the
 * service's log lines, newest last, that the diagnostics report shows.
 */
class ServiceStateHolder {
    private val logLines = MutableStateFlow<List<String>>(emptyList())
    val logs: StateFlow<List<String>> = logLines.asStateFlow()

    fun log(message: String) {
        logLines.update { (it + message).takeLast(MAX_LOG_LINES) }
    }

    private companion object {
        const val MAX_LOG_LINES = 200
    }
}
