package com.lanbeno.client.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import app.bridge.DispatchFunction
import app.device.DeviceStore
import app.net.socks.BridgeException
import app.net.socks.ErrorKind
import app.net.socks.Failure
import app.net.socks.FailureKind
import app.net.socks.MtuSelector
import app.net.socks.ProxyErrorClassifier
import app.net.socks.SocketTools
import app.net.socks.SocksBridge
import app.net.socks.SocksConnectAttempt
import app.net.socks.TunnelController
import app.pairing.NetworkPolicyAction
import app.pairing.PairedHostProfile
import app.pairing.PowerMode
import app.pairing.ProxyScope
import app.proxy.ClientPreferences
import app.proxy.ClientPreferencesRepository
import app.proxy.TunRecoveryResult
import app.proxy.TunStartFailure
import app.proxy.TunnelProfile
import app.proxy.TunnelStatus
import app.runtime.ServiceState
import app.runtime.ServiceStateHolder
import app.runtime.ServiceStatus
import app.vpn.client.ApplicationScope
import app.vpn.client.AtomicFlag
import app.vpn.client.ClearJobReference
import app.vpn.client.ClientVpnAddress
import app.vpn.client.ClientVpnException
import app.vpn.client.ClientVpnRoute
import app.vpn.client.ClientVpnRoutingPolicy
import app.vpn.client.IsClientVpnException
import app.vpn.client.NativeRecoveryCoroutine
import app.vpn.client.PhysicalWifiSocketBinder
import app.vpn.client.ResolvedClientHost
import app.vpn.client.StatusUpdater
import app.vpn.client.StopRequester
import app.vpn.client.TlsStageLogger
import app.vpn.client.TunnelStateFilter
import app.vpn.client.bootVpn
import app.vpn.client.connectionRefreshTask
import app.vpn.client.connectionStartTask
import app.vpn.client.healthCheckTask
import app.vpn.client.reconnectCoroutine
import app.vpn.client.recoverVpn
import app.vpn.client.serviceStartTask
import app.vpn.client.teardownVpn
import app.vpn.client.wifiBindTask
import com.lanbeno.client.R
import dagger.hilt.internal.GeneratedComponentManager
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import main.AppGraph
import wifi.LatestTimestamp
import wifi.PhysicalWifiMonitor
import wifi.PhysicalWifiPath
import wifi.PhysicalWifiState

/**
 * The VPN service: builds the TUN from the routing settings and keeps the tunnel to the paired host
 * (the host probed, the local SOCKS bridge, the native engine), with its monitors: the engine's and
 * the bridge's states, the periodic health check, the traffic counters and the physical Wi-Fi. Its
 * long-lived objects come from the application's component when it is created. The fields the Java
 * handlers of app.vpn.client read are fields.
 */
class ClientVpnService : VpnService() {
    lateinit var profiles: DeviceStore
    lateinit var runtime: ServiceStateHolder
        private set
    lateinit var engine: TunnelController
        private set
    lateinit var physicalWifi: PhysicalWifiMonitor
        private set
    private lateinit var preferences: ClientPreferencesRepository

    /** The local SOCKS bridge of the running tunnel, and its loopback port (the engine's SOCKS5 server). */
    @Volatile
    internal var tlsBridge: SocksBridge? = null
    @Volatile
    var localSocksPort = 0
        private set

    @JvmField
    val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Serialises the tunnel's bring-up and teardown; not re-entrant. */
    val startMutex = Mutex()

    /** Guards the monitor jobs (ClearJobReference forgets a finished one under it). */
    @JvmField
    val jobLock = Any()
    @JvmField
    val tunnelMonitorRunning = AtomicBoolean(false)
    @JvmField
    val bridgeMonitorRunning = AtomicBoolean(false)
    @JvmField
    val wifiMonitorRunning = AtomicBoolean(false)
    @JvmField
    var tunnelMonitorJob: Job? = null
    @JvmField
    var bridgeMonitorJob: Job? = null
    @JvmField
    var wifiMonitorJob: Job? = null
    private var healthJob: Job? = null
    private var trafficJob: Job? = null
    private var stopJob: Job? = null

    /** The running connect (boot or scheduled retry). */
    @JvmField
    @Volatile
    var connectJob: Job? = null

    /** The newest recovery (after an engine, bridge or Wi-Fi change). */
    @JvmField
    @Volatile
    var restartJob: Job? = null
    /** The newest bounded recovery (NativeRecoveryCoroutine) that [reconnect] started. */
    private var boundedRecovery: Job? = null

    /** The last physical Wi-Fi state seen, and the newest epoch accepted. */
    @JvmField
    @Volatile
    var endpointState = PhysicalWifiState()
    @JvmField
    val hostResolver = LatestTimestamp()

    /** The TUN. It stays open across a tunnel teardown (traffic stays blocked) until the VPN stops. */
    @JvmField
    @Volatile
    var tunnelDescriptor: ParcelFileDescriptor? = null

    /** The start failed, or the tunnel went down, for want of Wi-Fi: connect when Wi-Fi comes back. */
    @JvmField
    @Volatile
    var reconnectOnRecovery = false

    @JvmField
    val loggedTlsStages: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The MTUs to try, first to last. */
    @JvmField
    @Volatile
    var portCandidates: List<Int> = defaultMtuCandidates()

    /** The MTU in use, as an index into [portCandidates]. */
    @Volatile
    var candidateIndex = 0

    /** A TUN-path stall under BLOCK has kept the TUN once already. */
    @Volatile
    var fallbackActive = false

    /** Set when the VPN is stopping; a new one for each connect. */
    @Volatile
    var runState = AtomicFlag()
    @Volatile
    var currentConfig: ClientPreferences? = null
    @Volatile
    var currentProfile: PairedHostProfile? = null

    /** The paired host at the last connect; recovery uses it before [currentProfile]. */
    @Volatile
    var lastProfile: PairedHostProfile? = null

    override fun onCreate() {
        super.onCreate()
        val graph = (application as GeneratedComponentManager<*>).generatedComponent() as AppGraph
        runtime = graph.runtime
        profiles = graph.deviceStore
        preferences = graph.clientPreferencesRepository
        engine = graph.engine
        physicalWifi = graph.physicalWifi
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.vpn_notification_channel), NotificationManager.IMPORTANCE_LOW)
        )
        startMonitor(wifiMonitorRunning, WIFI_MONITOR) { wifiBindTask(this@ClientVpnService) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_DISCONNECT -> stopVpn()
            ACTION_RETRY -> {
                runState = AtomicFlag()
                if (tunnelDescriptor != null) reconnect(userInitiated = true) else connect()
            }
            // CONNECT from the screen, the system's always-on start (android.net.VpnService) or a
            // restart without an intent
            else -> connect()
        }
        return START_STICKY
    }

    override fun onRevoke() {
        stopVpn()
    }

    override fun onDestroy() {
        serviceScope.cancel()
        super.onDestroy()
    }

    private fun connect() {
        startForeground(NOTIFICATION_ID, notification(getNotificationTitle(currentConfig), getString(R.string.vpn_connecting), false))
        synchronized(jobLock) {
            if (connectJob?.isActive == true) return
            runState = AtomicFlag()
            connectJob = serviceScope.launch { bootVpn() }
        }
    }

    /**
     * The connect: the settings and the paired host, then the tunnel; a failure leaves the service in
     * ERROR with its message (and, under BLOCK, the TUN held so traffic stays off the network).
     */
    suspend fun runTunnelStartup() {
        startMutex.withLock {
            if (!runState.isClear() || tunnelDescriptor != null) return
            loggedTlsStages.clear()
            val config = preferences.preferenceStore.first() as ClientPreferences
            currentConfig = config
            portCandidates = if (config.automaticMtu) defaultMtuCandidates() else listOf(config.manualMtu)
            candidateIndex = 0
            fallbackActive = false
            val profile = profiles.pairingState.value as PairedHostProfile?
            if (profile == null) {
                runtime.publish { copy(status = ServiceStatus.ERROR, statusMessage = getString(R.string.error_no_profile), connected = false) }
                showNotification(getNotificationTitle(config), error = true)
                return
            }
            lastProfile = profile
            reconnectOnRecovery = false
            runtime.dispatch(DispatchFunction(2, profile, this))
            runtime.publish { copy(dnsMode = config.dnsMode.name) }
            runtime.log("Connecting to the paired host")
            try {
                bringUpTunnel(profile, config, portCandidates.first())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                runtime.log("VPN start failed: ${e.javaClass.simpleName}")
                stopTunnelSafely()
                if (config.disconnectBehavior == NetworkPolicyAction.RESTORE_NETWORK) {
                    runCatching { tunnelDescriptor?.close() }
                    tunnelDescriptor = null
                }
                if (endpointState.path == null) reconnectOnRecovery = true
                val message = failureText(if (hasAuthenticationFailure(e)) FailureKind.AUTHENTICATION else classifyFailure(e))
                runtime.publish { copy(status = ServiceStatus.ERROR, statusMessage = message, canReconnect = tunnelDescriptor != null, connected = false) }
                showNotification(getNotificationTitle(config), error = true)
            }
        }
    }

    /** The host probed, the TUN (the one held, or a new one with [mtu]) and the tunnel on it. */
    suspend fun bringUpTunnel(profile: PairedHostProfile, config: ClientPreferences, mtu: Int) {
        val resolved = verifyCandidateEndpoints(profile)
        currentProfile = resolved.profile
        val descriptor = tunnelDescriptor ?: buildTun(config, mtu, resolved.path)?.also { tunnelDescriptor = it }
            ?: throw IllegalStateException(getString(R.string.error_tunnel_create_failed))
        startTunnelBridge(resolved.profile, config, mtu, descriptor, resolved.path)
    }

    /** The paired host, probed over the current Wi-Fi path: TLS with its pin, then the SOCKS login. */
    suspend fun verifyCandidateEndpoints(profile: PairedHostProfile): ResolvedClientHost {
        val path = endpointState.path
        try {
            probeHostConnection(profile, path)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            throw ClientVpnException(classifyFailure(e), e.message ?: e.javaClass.simpleName, e)
        }
        return ResolvedClientHost(profile, path)
    }

    suspend fun probeHostConnection(profile: PairedHostProfile, path: PhysicalWifiPath?) {
        val attempt = SocksConnectAttempt(
            profile.username, profile.sessionCredential, profile.host, profile.port, profile.tlsPinType,
            profile.certificateFingerprint, PhysicalWifiSocketBinder(this, path), TlsStageLogger(this), null,
        )
        @Suppress("UNCHECKED_CAST")
        val result = withContext(Dispatchers.IO, attempt as suspend CoroutineScope.() -> Any?)
        if (result is Failure) {
            runtime.log("Host probe failed at: ${result.stage}")
            throw result.error
        }
    }

    /** The TUN for [config]'s routing, or null when the system refuses it. */
    private fun buildTun(config: ClientPreferences, mtu: Int, path: PhysicalWifiPath?): ParcelFileDescriptor? {
        val policy = routingPolicy(config)
        // numeric addresses: no lookup
        val builder = Builder().setSession(getString(R.string.app_name)).setMtu(mtu).addDnsServer(InetAddress.getByName(MAPPED_DNS))
        for (address in policy.addresses as List<ClientVpnAddress>) builder.addAddress(InetAddress.getByName(address.address), address.prefixLength)
        for (route in policy.routes as List<ClientVpnRoute>) builder.addRoute(InetAddress.getByName(route.address), route.prefixLength)
        if (policy.scope == ApplicationScope.CLIENT_DIAGNOSTIC_ONLY) {
            builder.addAllowedApplication(packageName)
        } else {
            for (app in config.selectedPackages as Set<String>) {
                when (config.routingMode) {
                    ProxyScope.SELECTED_APPLICATIONS -> builder.addAllowedApplication(app)
                    ProxyScope.EXCLUDED_APPLICATIONS -> builder.addDisallowedApplication(app)
                    else -> {}
                }
            }
        }
        builder.setUnderlyingNetworks(path?.let { arrayOf(it.network) })
        return builder.establish()
    }

    /**
     * The routing of the TUN: the engine's address; every route, or for DNS only the mapped DNS
     * server and the engine's mapped network (240.0.0.0/4); the configured apps.
     */
    fun routingPolicy(config: ClientPreferences): ClientVpnRoutingPolicy {
        val routes = if (config.routingMode == ProxyScope.DNS_ONLY) {
            listOf(ClientVpnRoute(MAPPED_DNS, 32), ClientVpnRoute("240.0.0.0", 4))
        } else {
            listOf(ClientVpnRoute("0.0.0.0", 0))
        }
        return ClientVpnRoutingPolicy(listOf(ClientVpnAddress(TUN_ADDRESS, 32)), routes, ApplicationScope.CONFIGURED_APPS)
    }

    /**
     * The local bridge and the engine on [descriptor]; once the engine runs, the monitors, RUNNING
     * and the notification.
     */
    suspend fun startTunnelBridge(profile: PairedHostProfile, config: ClientPreferences, mtu: Int, descriptor: ParcelFileDescriptor, path: PhysicalWifiPath?) {
        val sessions = when (config.performanceProfile) {
            PowerMode.BATTERY_SAVER -> 64
            PowerMode.BALANCED -> 128
            PowerMode.HIGH_PERFORMANCE -> 256
        }
        val bridge = SocksBridge(profile, PhysicalWifiSocketBinder(this, path), sessions, RELAY_BUFFER, IDLE_TIMEOUT_MILLIS) { event ->
            runtime.log("Bridge: $event")
        }
        tlsBridge = bridge
        val port = bridge.start()
        localSocksPort = port
        val started = engine.startWithLock(TunnelProfile(port, profile.username, profile.sessionCredential, mtu, config.performanceProfile, descriptor.fd))
        if (started is TunStartFailure) throw IllegalStateException(started.message, started.cause)
        @Suppress("UNCHECKED_CAST")
        withTimeoutOrNull(ENGINE_START_MILLIS) { engine.stateFlow.first(TunnelStateFilter(2, null) as suspend (TunnelStatus) -> Boolean) }
            ?: throw IllegalStateException("The engine stopped while starting")
        startMonitor(tunnelMonitorRunning, TUNNEL_MONITOR) {
            launch { engine.stateFlow.collect { status -> runtime.publish { copy(tunnelState = status.javaClass.simpleName) } } }
            connectionStartTask(this@ClientVpnService, config)
        }
        startMonitor(bridgeMonitorRunning, BRIDGE_MONITOR) { connectionRefreshTask(this@ClientVpnService, config) }
        synchronized(jobLock) {
            healthJob = serviceScope.launch { healthCheckTask(port, profile, this@ClientVpnService, config) }
            trafficJob = serviceScope.launch { serviceStartTask(this@ClientVpnService) }
        }
        runtime.dispatch(StatusUpdater(this, config, mtu, System.currentTimeMillis()))
        runtime.log("Tunnel running with MTU $mtu")
        showNotification(getNotificationTitle(config), error = false)
    }

    /** Starts a monitor once (its flag is cleared, and the job forgotten, when it ends). */
    private fun startMonitor(running: AtomicBoolean, id: Int, block: suspend CoroutineScope.() -> Unit) {
        if (!running.compareAndSet(false, true)) return
        val job = serviceScope.launch(start = CoroutineStart.LAZY, block = block)
        synchronized(jobLock) {
            when (id) {
                TUNNEL_MONITOR -> tunnelMonitorJob = job
                BRIDGE_MONITOR -> bridgeMonitorJob = job
                else -> wifiMonitorJob = job
            }
        }
        job.invokeOnCompletion(ClearJobReference(this, job, id))
        job.start()
    }

    /** The recovery's names for [refreshTunnelState], [verifyCandidateEndpoints], the MTU list and index, and [getNotificationTitle]. */
    suspend fun settleTunnel() = refreshTunnelState()
    suspend fun establishTun(profile: PairedHostProfile) = verifyCandidateEndpoints(profile)
    val mtuCandidates get() = portCandidates
    val mtuIndex get() = candidateIndex
    fun notificationTitle(config: ClientPreferences?) = getNotificationTitle(config)

    /** A checkpoint around a bring-up: it ends the caller once the VPN is stopping. */
    suspend fun refreshTunnelState() {
        currentCoroutineContext().ensureActive()
        if (!runState.isClear()) throw CancellationException("The VPN is stopping")
    }

    /** The engine, the bridge and the monitors down and the TUN closed, for a new one. */
    suspend fun reestablishTun(): TunRecoveryResult {
        val result = teardownTunnel()
        runCatching { tunnelDescriptor?.close() }
        tunnelDescriptor = null
        return result
    }

    /** The tunnel's monitors, engine and bridge down; the TUN is kept. */
    suspend fun teardownTunnel(): TunRecoveryResult {
        cancelJobs(tunnelMonitorJob, bridgeMonitorJob, healthJob, trafficJob)
        val result = engine.stopWithLock()
        tlsBridge?.stop()
        tlsBridge = null
        closeActiveSockets()
        runtime.publish { copy(tunnelState = "stopped") }
        return result
    }

    suspend fun stopTunnelSafely() {
        withContext(NonCancellable) { runCatching { teardownTunnel() } }
    }

    suspend fun cancelActiveJobs() {
        cancelJobs(tunnelMonitorJob, bridgeMonitorJob, healthJob, trafficJob, connectJob, restartJob)
    }

    /** Cancels and waits for [jobs], less the caller's own. */
    private suspend fun cancelJobs(vararg jobs: Job?) {
        val own = currentCoroutineContext()[Job]
        for (job in jobs) if (job != null && job !== own) job.cancelAndJoin()
    }

    /**
     * Stops the tunnel; with [restoreNetwork] the VPN goes (the TUN closed, the service stopped),
     * otherwise the TUN stays and traffic stays blocked until RETRY or DISCONNECT.
     */
    suspend fun shutdownTunnel(restoreNetwork: Boolean) {
        cancelActiveJobs()
        startMutex.withLock { stopTunnelSafely() }
        if (restoreNetwork) {
            teardownVpn(true)
        } else {
            runtime.publish { copy(status = ServiceStatus.ERROR, canReconnect = true, connected = false) }
        }
    }

    /** Stops the VPN (once while a stop is under way). */
    fun stopVpn() {
        runState.flag.set(true)
        synchronized(jobLock) {
            if (stopJob?.isActive == true) return
            stopJob = serviceScope.launch { reconnectCoroutine() }
        }
    }

    /** Brings the tunnel back on the kept TUN: once at once when the user asks, else with back-off. */
    fun reconnect(userInitiated: Boolean) {
        synchronized(jobLock) {
            val running = restartJob?.takeIf { it.isActive }
            // One bounded recovery at a time; asked for during another recovery (a Wi-Fi change or
            // a TUN-path stall asks for it as its last step), it starts once that one ends.
            if (running != null && running === boundedRecovery) return
            restartJob = serviceScope.launch {
                running?.join()
                NativeRecoveryCoroutine(dryRun = userInitiated)
            }.also { boundedRecovery = it }
        }
    }

    /** A connect once Wi-Fi is back, unless one is under way. */
    fun scheduleRetry() {
        synchronized(jobLock) {
            if (connectJob?.isActive == true) return
            connectJob = serviceScope.launch {
                delay(ProxyErrorClassifier.backoffMillis(1))
                bootVpn()
            }
        }
    }

    /** Closes the sockets of the probes and of the bridge, so that nothing waits on a dead path. */
    fun closeActiveSockets() {
        SocketTools.closeAllSockets()
        StopRequester(tlsBridge, null).invoke(serviceScope, null)
    }

    /** Runs the TUN-path stall recovery (MTU fallback) on its own job. */
    fun onTunPathStall() {
        synchronized(jobLock) {
            if (restartJob?.isActive == true) return
            restartJob = serviceScope.launch { recoverVpn() }
        }
    }

    fun getNotificationTitle(config: ClientPreferences?): String = getString(R.string.vpn_notification_title)

    fun getNotificationText(config: ClientPreferences?): String = getString(R.string.vpn_connection_lost)

    /** What the running tunnel carries. */
    fun connectionLabel(config: ClientPreferences): String =
        getString(if (config.routingMode == ProxyScope.DNS_ONLY) R.string.status_dns_only else R.string.status_protected)

    fun errorText(config: ClientPreferences): String = getString(R.string.error_tunnel_stalled)

    /** The foreground notification, with the state's message; an error one offers Retry. */
    fun showNotification(title: String, error: Boolean) {
        val state = runtime.state.value
        val text = if (error) state.statusMessage ?: getNotificationText(currentConfig) else state.serverLabel ?: ""
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, notification(title, text, error))
    }

    private fun notification(title: String, text: String, error: Boolean): Notification {
        val builder = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .setContentIntent(packageManager.getLaunchIntentForPackage(packageName)?.let { PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE) })
            .addAction(action(ACTION_DISCONNECT, R.string.vpn_action_disconnect))
        if (error) builder.addAction(action(ACTION_RETRY, R.string.vpn_action_retry))
        return builder.build()
    }

    private fun action(action: String, label: Int): Notification.Action {
        val intent = PendingIntent.getService(this, action.hashCode(), Intent(this, ClientVpnService::class.java).setAction(action), PendingIntent.FLAG_IMMUTABLE)
        return Notification.Action.Builder(null, getString(label), intent).build()
    }

    /** The user's message for a failure of [kind] (the same texts as the bridge's failures). */
    fun failureText(kind: FailureKind?): String = getString(
        when (kind) {
            FailureKind.SECURITY -> R.string.error_certificate_trust
            FailureKind.PROTECTION -> R.string.error_protection_layer
            FailureKind.PROTOCOL -> R.string.error_protocol
            FailureKind.AUTHENTICATION -> R.string.error_connection_identity_changed
            else -> R.string.error_pc_not_running
        }
    )

    /** The state once the bounded recovery has given up: ERROR with the failure's message. */
    fun ServiceState.recoveryFailedState(authFailure: Boolean, kind: FailureKind?): ServiceState =
        copy(
            status = ServiceStatus.ERROR, statusMessage = failureText(if (authFailure) FailureKind.AUTHENTICATION else kind),
            canReconnect = tunnelDescriptor != null, connected = false,
        )

    companion object {
        const val ACTION_DISCONNECT = "com.lanbeno.client.action.DISCONNECT"
        const val ACTION_RETRY = "com.lanbeno.client.action.RETRY"
        private const val CHANNEL_ID = "vpn"
        private const val NOTIFICATION_ID = 1
        private const val TUNNEL_MONITOR = 0
        private const val BRIDGE_MONITOR = 1
        private const val WIFI_MONITOR = 2

        /** The engine's address on the TUN and its mapped DNS server (TunnelConfigWriter's YAML). */
        private const val TUN_ADDRESS = "198.18.0.1"
        private const val MAPPED_DNS = "198.18.0.2"
        private const val RELAY_BUFFER = 32_768
        private const val IDLE_TIMEOUT_MILLIS = 180_000L
        private const val ENGINE_START_MILLIS = 5_000L

        @Suppress("UNCHECKED_CAST")
        private fun defaultMtuCandidates() = MtuSelector.mtuCandidates as List<Int>

        @JvmStatic
        suspend fun runTunnelStartup(service: ClientVpnService) = service.runTunnelStartup()

        /**
         * The fatal path under BLOCK: the tunnel down but the TUN kept (traffic stays blocked), ERROR
         * with [message], until the user retries or disconnects.
         */
        @JvmStatic
        fun startConnection(service: ClientVpnService, message: String) {
            service.serviceScope.launch { service.startMutex.withLock { service.teardownTunnel() } }
            service.runtime.publish { copy(status = ServiceStatus.ERROR, statusMessage = message, canReconnect = true, connected = false) }
            service.showNotification(service.getNotificationTitle(service.currentConfig), error = true)
        }

        /** A rejected login (the bridge's or the probe's) anywhere in the cause chain. */
        @JvmStatic
        fun hasAuthenticationFailure(error: Throwable): Boolean = generateSequence(error) { it.cause }.any {
            it is BridgeException && it.kind == ErrorKind.AUTHENTICATION ||
                it is ClientVpnException && it.reason == FailureKind.AUTHENTICATION
        }

        /** The kind a ClientVpnException in the cause chain carries, else the classifier's. */
        @JvmStatic
        fun classifyFailure(error: Throwable): FailureKind =
            (generateSequence(error) { it.cause }.firstOrNull { IsClientVpnException.INSTANCE.invoke(it) } as ClientVpnException?)?.reason
                ?: ProxyErrorClassifier.classify(error)
    }
}
