/*
 * Parses a stored identity string into a pairing profile and passes it, with no socket protector,
 * to ProfileStoreAction on the IO dispatcher, returning that action's result.
 */
package pairing

import app.pairing.PairingProfileParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProfileLookupCoroutine(
    private val identity: String,
    private val store: PairingRepository,
    private val host: String
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val endpoint = PairingProfileParser.parse(identity)
        return withContext(Dispatchers.IO, ProfileStoreAction(endpoint = endpoint, protector = null, store = store, host = host))
    }
}
