package pairing

import app.pairing.PairedHostProfile
import app.pairing.PairingProfile
import kotlinx.coroutines.CoroutineScope
import java.net.Socket

/** The pinned-TLS pairing exchange of a profile ([PairingSession]) as a block for `withContext`. */
@Suppress("FunctionName", "UNCHECKED_CAST")
internal fun ProfileStoreAction(endpoint: PairingProfile, protector: ((Socket) -> Unit)?, store: PairingRepository, host: String) =
    PairingSession(endpoint, protector, store, host, null) as suspend CoroutineScope.() -> PairedHostProfile
