package app.net.tls

import app.net.socks.BridgeEvent
import app.pairing.FingerprintType
import app.vpn.client.PhysicalWifiSocketBinder
import java.net.Socket
import pairing.PairingListener
import pairing.PinnedSocketFactory

/**
 * A TLS connection to the paired host, pinned to its certificate: [PinnedSocketFactory.connectPinned],
 * with each step it reaches reported as the bridge event of the same name.
 */
internal fun connectPinnedTls(
    host: String,
    port: Int,
    pinType: FingerprintType,
    fingerprint: String,
    binder: PhysicalWifiSocketBinder?,
    protector: (Socket) -> Unit,
    onEvent: (BridgeEvent) -> Unit,
    connectTimeout: Int,
    readTimeout: Int,
): Socket = PinnedSocketFactory.connectPinned(
    host, port, pinType, fingerprint, binder, protector,
    PairingListener { step -> onEvent(BridgeEvent.valueOf(step.name)) },
    connectTimeout, readTimeout,
)
