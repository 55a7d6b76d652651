package com.lanbeno.client.service

import android.net.VpnService
import java.util.concurrent.ConcurrentHashMap
import app.runtime.ServiceStateHolder
import dagger.hilt.internal.GeneratedComponentManager
import main.AppGraph

/**
 * The VPN service: builds the TUN and keeps the tunnel to the paired host. Its long-lived objects
 * come from the application's component when it is created.
 */
class ClientVpnService : VpnService() {
    lateinit var runtime: ServiceStateHolder
        private set

    /** The TLS stages already written to the log: TlsStageLogger writes each once per service. */
    @JvmField
    val loggedTlsStages: MutableSet<String> = ConcurrentHashMap.newKeySet()

    override fun onCreate() {
        val graph = (application as GeneratedComponentManager<*>).generatedComponent() as AppGraph
        runtime = graph.runtime
        super.onCreate()
    }
}
