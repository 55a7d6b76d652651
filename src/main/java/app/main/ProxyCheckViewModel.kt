package app.main

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.pairing.NetworkPolicyAction
import app.pairing.PairedHostProfile
import app.pairing.PowerMode
import app.pairing.ProxyScope
import app.proxy.ClientPreferences
import app.proxy.ClientPreferencesRepository
import com.lanbeno.client.LanbeNoClientApplication
import com.lanbeno.client.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import main.AppGraph
import main.ConnectionState
import main.SessionState
import main.TunnelUiState
import offer.PairingOffer
import pairing.PairingRepository
import pairing.ProxyTestResult
import wifi.PhysicalWifiState

/**
 * The main screen's view model: its state (the service's status from [AppGraph.runtime], the
 * paired host, the settings, the diagnostics rows, the message) and its actions, which run the
 * pairing, settings and diagnostics tasks of this package in [viewModelScope].
 */
open class ProxyCheckViewModel(application: Application) : AndroidViewModel(application) {
    private val graph = (application as LanbeNoClientApplication).generatedComponent() as AppGraph
    @JvmField val context: Context = application.applicationContext
    @JvmField val pairingClient: PairingRepository = graph.pairingRepository
    @JvmField val clientPreferencesRepository: ClientPreferencesRepository = graph.clientPreferencesRepository
    /** The pairing facade as the diagnostics call it. */
    @JvmField val pairing: PairingRepository = graph.pairingRepository
    @JvmField val message = MutableStateFlow<String?>(null)
    @JvmField val connecting = MutableStateFlow(false)
    @JvmField val draft = MutableStateFlow(ProbeResults(false, IDLE_ROW, IDLE_ROW, IDLE_ROW, IDLE_ROW))
    /** The diagnostics rows under UiActionTask's name. */
    @JvmField val draftFlow = draft

    @Suppress("UNCHECKED_CAST")
    private val pairedHost = graph.deviceStore.pairingState as StateFlow<PairedHostProfile?>
    /** The stored settings, null until read. */
    @Suppress("UNCHECKED_CAST")
    private val preferences = (graph.clientPreferencesRepository.preferenceStore as Flow<ClientPreferences?>)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    @JvmField val uiState: StateFlow<TunnelUiState> = combine(
        combine(graph.runtime.state, pairedHost, preferences, ::Triple),
        draft, message, connecting,
    ) { (service, profile, prefs), probes, text, busy ->
        TunnelUiState(
            ConnectionState(service.connected, service.status, service.statusMessage),
            SessionState(service.startedAt, service.traffic),
            profile, prefs, probes, text, busy,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, TunnelUiState(
        ConnectionState(false, graph.runtime.state.value.status, null),
        SessionState(null, graph.runtime.state.value.traffic),
        pairedHost.value, null, draft.value, null, false,
    ))

    /** What the shared diagnostic report is made of. */
    @JvmField val reportHolder: StateFlow<ReportState> = combine(graph.runtime.state, pairedHost, preferences, draft) { service, profile, prefs, probes ->
        ReportState(service, profile, ReportState.Routing(prefs?.routingMode ?: ProxyScope.ALL_APPLICATIONS), probes)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, ReportState(graph.runtime.state.value, null, ReportState.Routing(ProxyScope.ALL_APPLICATIONS), draft.value))

    fun showError(text: String) {
        message.value = text
    }

    fun deviceModelName(): String = Build.MODEL

    /** Whether any VPN (this app's or another's) carries the device's traffic now. */
    fun isVpnActive(): Boolean {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        return connectivity.allNetworks.any { connectivity.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true }
    }

    /** Imports a pairing profile: a `lanbeno://` URI or JSON, scanned or pasted. */
    fun importPairingProfile(text: String) {
        viewModelScope.launch { ConnectionCheckTask(this@ProxyCheckViewModel, text).run() }
    }

    /** Pairs by the six-digit code that the computer at the Wi-Fi network's gateway shows. */
    fun pairWithCode(code: String) {
        val host = wifiGateway()
        if (host == null) {
            message.value = context.getString(R.string.pairing_needs_wifi)
            return
        }
        viewModelScope.launch { ProxyTestTask(this@ProxyCheckViewModel, host, PairingOffer(code)).run() }
    }

    fun saveSettings(routingMode: ProxyScope, selectedPackages: String, disconnectBehavior: NetworkPolicyAction, performanceProfile: PowerMode, automaticMtu: Boolean, manualMtu: String) {
        viewModelScope.launch {
            ProxyUrlValidationTask(manualMtu, selectedPackages, this@ProxyCheckViewModel, routingMode, disconnectBehavior, automaticMtu, performanceProfile).run()
        }
    }

    /** The DNS row (through the host) or the TCP row of a diagnostics run. */
    fun pairingResult(result: ProxyTestResult, useProxy: Boolean): CheckResult {
        val probe = if (useProxy) result.dnsProbe else result.tcpProbe
        return CheckResult(if (probe.isSuccess) CheckStatus.PASS else CheckStatus.FAIL, probe.getOrNull() ?: probe.exceptionOrNull()?.message?.take(180) ?: context.getString(R.string.connection_failed))
    }

    /** The private gateway of the physical Wi-Fi network (the computer when it shares its network). */
    private fun wifiGateway(): String? = (graph.physicalWifi.stateFlow.value as PhysicalWifiState).path?.gateway

    companion object {
        private val IDLE_ROW = DiagnosticItem(DiagnosticStatus.IDLE, "")

        /** [text] with every one of [secrets] masked. */
        @JvmStatic
        fun sanitizeLog(secrets: List<String>, text: String): String = secrets.fold(text) { masked, secret -> masked.replace(secret, "[REDACTED]") }
    }
}

/** The activity's name for the screen's view model. */
class PairingViewModel(application: Application) : ProxyCheckViewModel(application)
