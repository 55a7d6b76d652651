/*
 * Checks the client-preference repository and the encrypted secret store, reached through the
 * app's dependency graph under Robolectric. Preferences are written with saveClientPreferences and
 * read back from preferenceStore. The defaults for absent keys are checked by feeding an empty
 * Preferences straight to PrefsMapper. The secret test reads the raw shared-preferences entry to
 * confirm the value is not kept in plain form.
 */
package app.proxy

import androidx.datastore.preferences.core.emptyPreferences
import app.pairing.DnsMode
import app.pairing.DnsServers
import app.pairing.NetworkPolicyAction
import app.pairing.PowerMode
import app.pairing.ProxyScope
import com.lanbeno.client.LanbeNoClientApplication
import device.AndroidKeyStoreProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import main.AppGraph
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsAndSecretsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks the application's component again.
     */
    private val graph get() = (app as LanbeNoClientApplication).generatedComponent() as AppGraph

    @Before
    fun installKeyStore() = AndroidKeyStoreProvider.install()

    /**
     * Builds preferences that differ only in scope, MTU and resolvers. The package set is given
     * out of order; equality after the round trip still holds because sets compare regardless of
     * order.
     */
    private fun prefs(scope: ProxyScope, mtu: Int, resolvers: List<String>) = ClientPreferences(
        scope, setOf("org.example.b", "org.example.a"), NetworkPolicyAction.RESTORE_NETWORK, false, mtu,
        PowerMode.HIGH_PERFORMANCE, false, DnsMode.CUSTOM, resolvers,
    )

    private fun save(repo: ClientPreferencesRepository, p: ClientPreferences) = runBlocking { repo.saveClientPreferences(p) }

    @Test
    fun settingsComeBackAsSaved() = runBlocking {
        val repo = graph.clientPreferencesRepository
        val saved = prefs(ProxyScope.SELECTED_APPLICATIONS, 1360, listOf("udp://dns-a.example:53", "tcp://dns-b.example:53"))
        save(repo, saved)
        // Whole-object equality, so every field must survive the round trip.
        assertEquals(saved, repo.preferenceStore.first())
    }

    @Test
    fun refusedMtuOrResolversWriteNothing() = runBlocking {
        val repo = graph.clientPreferencesRepository
        val good = prefs(ProxyScope.ALL_APPLICATIONS, 1280, listOf("dns.example"))
        save(repo, good)
        // An MTU of 1501 is refused, while 1280, 1360 and 1400 are accepted elsewhere in these
        // tests.
        assertThrows(IllegalArgumentException::class.java) { save(repo, prefs(ProxyScope.DNS_ONLY, 1501, listOf("dns.example"))) }
        // Refused resolver lists: none at all, a URL carrying user credentials, a host containing
        // a space, and five entries.
        for (bad in listOf(emptyList(), listOf("https://user:pw@dns.example/q"), listOf("dns a.example"), List(5) { "dns.example" })) {
            assertThrows(IllegalArgumentException::class.java) { save(repo, prefs(ProxyScope.DNS_ONLY, 1400, bad)) }
        }
        // None of the refused saves changed what was stored.
        assertEquals(good, repo.preferenceStore.first())
    }

    @Test
    fun absentKeysReadAsDefaults() = runBlocking {
        var read: ClientPreferences? = null
        // The collector captures what the mapper emits, so no stored state is involved.
        PrefsMapper(FlowCollector { read = it }).emit(emptyPreferences())
        assertEquals(
            ClientPreferences(ProxyScope.ALL_APPLICATIONS, emptySet<String>(), NetworkPolicyAction.BLOCK, true, 1400,
                PowerMode.BALANCED, true, DnsMode.AUTOMATIC, DnsServers.DOH_SERVERS),
            read,
        )
    }

    @Test
    fun secretComesBackEncryptedAndIsGoneAfterRemove() {
        val store = graph.secretStore
        store.put("client.device_id.v1", "device-secret".toByteArray())
        val stored = app.getSharedPreferences("lanbeno_encrypted_secrets", 0).getString("client.device_id.v1", null)!!
        // Flag 2 is Base64.NO_WRAP. Decoding the bytes as ISO-8859-1 maps each byte to one char,
        // so the search runs over the raw stored bytes.
        assertFalse(String(android.util.Base64.decode(stored, 2), Charsets.ISO_8859_1).contains("device-secret"))
        assertArrayEquals("device-secret".toByteArray(), store.get("client.device_id.v1"))
        store.remove("client.device_id.v1")
        // After remove, get returns null rather than an empty array.
        assertNull(store.get("client.device_id.v1"))
    }
}
