package app.net.socks

import java.net.Socket
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class TunnelRelay(
    private val socketA: Socket,
    private val socketB: Socket,
    private val relay: SocksBridge,
) {
    suspend operator fun CoroutineScope.invoke() {
        socketA.soTimeout = 0
        socketB.soTimeout = 0

        val lastActiveAt = AtomicLong(System.nanoTime())
        val closed = AtomicBoolean(false)

        val aToB = launch(Dispatchers.IO) {
            with(PipeCloseContinuation(relay, socketA, socketB, closed, lastActiveAt)) { invoke() }
        }
        val bToA = launch(Dispatchers.IO) {
            with(PipeShutdownContinuation(relay, socketB, socketA, closed, lastActiveAt)) { invoke() }
        }
        val monitor = launch(Dispatchers.IO) {
            with(SocketIdleWatcher(relay, socketA, socketB, closed, lastActiveAt)) { invoke() }
        }

        try {
            joinAll(aToB, bToA)
        } finally {
            // The idle watcher is stopped once both directions have finished or failed.
            monitor.cancelAndJoin()
        }
    }
}
