package app.proxy

import app.pairing.PowerMode

/**
 * What the native engine is started with: the local SOCKS bridge's port and its login, the TUN's
 * MTU, the performance mode (it picks the engine's buffers and timeouts) and the TUN's file
 * descriptor.
 */
class ProxyConfig(
    @JvmField val socksPort: Int,
    @JvmField val username: String,
    @JvmField val password: String,
    @JvmField val vpnMtu: Int,
    @JvmField val mode: PowerMode,
    @JvmField val tunFd: Int,
) {
    /** The config writer's name for [mode]. */
    @JvmField val tunneledProtocol: PowerMode = mode
}

/** The engine's and the service's name for [ProxyConfig]. */
typealias TunnelProfile = ProxyConfig
