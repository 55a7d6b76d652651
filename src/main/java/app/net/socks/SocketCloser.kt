/*
 * Passes the socket to the bridge's handleClient and suspends until that call returns.
 */
package app.net.socks

import java.net.Socket

class SocketCloser(
    private val relay: SocksBridge,
    private val socket: Socket,
) {
    suspend operator fun invoke() {
        relay.handleClient(socket)
    }
}
