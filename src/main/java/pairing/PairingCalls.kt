package pairing

import app.pairing.PairedHostProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.Socket

/** Imports a pairing profile (a `lanbeno://` URI or JSON) and pairs with its host. */
internal suspend fun PairingRepository.lookupProfile(raw: String, deviceName: String): PairedHostProfile =
    withContext(Dispatchers.IO, ProfileLookupCoroutine(raw, this, deviceName)) as PairedHostProfile

/** Pairs with the host at [host] by its six-digit [code]; [protector] prepares each socket. */
internal suspend fun PairingRepository.createPairing(host: String, code: String, deviceName: String, protector: (Socket) -> Unit): PairedHostProfile =
    withContext(Dispatchers.IO, PairingClient(code, host, this, deviceName, protector)) as PairedHostProfile
