/*
 * Calls u on the session's ready value and returns true once that call returns.
 */
package app.net.socks

class ReadinessWaiter(
    private val session: TunnelSession,
) {
    suspend operator fun invoke(): Boolean {
        session.ready.u()
        return true
    }
}
