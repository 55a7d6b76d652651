package app.runtime

import app.proxy.TrafficStatistics

/**
 * The VPN service's state as the screen and the diagnostics report read it. The first twelve
 * values are positional for the Java reducers' [copy] (StatusUpdater, DispatchFunction,
 * VpnStateHandler); the ones after them are set by the service's collectors.
 */
data class ServiceState(
    @JvmField val status: ServiceStatus = ServiceStatus.IDLE,
    /** The message shown with the status: a failure's text, or null. */
    @JvmField val statusMessage: String? = null,
    /** The paired host as "host:port". */
    @JvmField val endpoint: String? = null,
    /** A TUN is still held, so RETRY can bring the tunnel back. */
    @JvmField val canReconnect: Boolean = false,
    @JvmField val connected: Boolean = false,
    /** No reducer sets it; kept for its place. */
    @JvmField val reserved: Boolean = false,
    /** What the running tunnel carries (all traffic or DNS only). */
    @JvmField val serverLabel: String? = null,
    @JvmField val mtu: Int = 0,
    @JvmField val reconnectAttempt: Int = 0,
    /** When the running tunnel came up (System.currentTimeMillis). */
    @JvmField val startedAt: Long? = null,
    @JvmField val traffic: TrafficStatistics = TrafficStatistics(),
    /** The service's log lines, newest last. */
    @JvmField val logs: List<String> = emptyList(),
    /** The native engine's state and the local bridge's, for the diagnostics report. */
    @JvmField val tunnelState: String = "idle",
    @JvmField val tlsState: String = "idle",
    @JvmField val dnsMode: String = "",
) {
    companion object {
        /**
         * The Java reducers' copy: bit i of [mask] set keeps the old value of the i-th value, clear
         * takes the argument. The last two values are always kept.
         */
        @JvmStatic
        fun copy(
            state: ServiceState, status: ServiceStatus, error: String?, endpoint: String?, canReconnect: Boolean,
            connected: Boolean, reserved: Boolean, serverLabel: String?, mtu: Int, reconnectAttempt: Int,
            startedAt: Long?, traffic: Any?, logs: Any?, mask: Int,
        ): ServiceState {
            fun keep(bit: Int) = mask and (1 shl bit) != 0
            return state.copy(
                status = if (keep(0)) state.status else status,
                statusMessage = if (keep(1)) state.statusMessage else error,
                endpoint = if (keep(2)) state.endpoint else endpoint,
                canReconnect = if (keep(3)) state.canReconnect else canReconnect,
                connected = if (keep(4)) state.connected else connected,
                reserved = if (keep(5)) state.reserved else reserved,
                serverLabel = if (keep(6)) state.serverLabel else serverLabel,
                mtu = if (keep(7)) state.mtu else mtu,
                reconnectAttempt = if (keep(8)) state.reconnectAttempt else reconnectAttempt,
                startedAt = if (keep(9)) state.startedAt else startedAt,
            )
        }
    }
}
