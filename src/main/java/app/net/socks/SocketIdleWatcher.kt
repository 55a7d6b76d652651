/*
 * Watches an activity timestamp and, once the time since the last recorded activity reaches the
 * bridge's connect timeout, flags the pair as closed and closes both sockets.
 */
package app.net.socks

import java.net.Socket
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** يراقب خمول الـ Socket ويغلقه عند تجاوز المهلة */
internal suspend fun CoroutineScope.watchSocketIdle(
    bridge: SocksBridge,
    upstreamSocket: Socket,
    downstreamSocket: Socket,
    closed: AtomicBoolean,
    lastActivity: AtomicLong
) {
    // A quarter of the timeout, kept within 1 s to 15 s; for example, 10000 ms gives checks every
    // 2500 ms.
    val checkIntervalMs = (bridge.connectTimeout / 4).coerceIn(1_000L, 15_000L)
    while (isActive) {
        delay(checkIntervalMs)
        // lastActivity must hold System.nanoTime readings for this difference to be meaningful.
        val idleMs = (System.nanoTime() - lastActivity.get()) / 1_000_000L
        if (idleMs >= bridge.connectTimeout) {
            closed.set(true)
            runCatching { upstreamSocket.close() }
            runCatching { downstreamSocket.close() }
            break
        }
    }
}
