/*
 * Relays traffic both ways between two sockets, running one coroutine per direction on the IO
 * dispatcher plus an idle watcher. All three share a closed flag and a last-activity timestamp.
 * The call suspends until both directions finish, then cancels and joins the watcher.
 */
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
        // Zero disables read timeouts, so blocking reads wait indefinitely and idle detection is
        // left to the watcher.
        socketA.soTimeout = 0
        socketB.soTimeout = 0

        val lastActiveAt = AtomicLong(System.nanoTime())
        val closed = AtomicBoolean(false)

        val aToB = launch(Dispatchers.IO) {
            PipeCloseContinuation(relay, socketA, socketB, closed, lastActiveAt, null).invoke(this, null)
        }
        val bToA = launch(Dispatchers.IO) {
            PipeShutdownContinuation(relay, socketB, socketA, closed, lastActiveAt, null).invoke(this, null)
        }
        val monitor = launch(Dispatchers.IO) {
            watchSocketIdle(relay, socketA, socketB, closed, lastActiveAt)
        }

        try {
            joinAll(aToB, bToA)
        } finally {
            // The idle watcher is stopped once both directions have finished or failed.
            monitor.cancelAndJoin()
        }
    }
}
