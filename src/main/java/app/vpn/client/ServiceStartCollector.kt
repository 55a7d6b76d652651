package app.vpn.client

import app.net.socks.Progress
import app.net.socks.StallCandidate
import app.net.socks.Stalled
import app.net.socks.TunPathSample
import app.proxy.TrafficStatistics
import com.lanbeno.client.service.ClientVpnService
import kotlinx.coroutines.flow.FlowCollector

/**
 * The engine's traffic counters into the service's state (kind 2 of the service's collectors), and
 * the TUN-path stall watch on them, which starts the MTU fallback.
 */
internal fun serviceStartCollector(kind: Int, service: ClientVpnService): FlowCollector<TrafficStatistics> {
    val watch = TunPathWatch()
    return FlowCollector { stats ->
        service.runtime.publish { copy(traffic = stats) }
        val sample = TunPathSample(stats.uploadedPackets, stats.uploadedBytes, stats.downloadedPackets, stats.downloadedBytes, System.currentTimeMillis())
        if (watch.observe(sample) is Stalled) {
            service.runtime.log("TUN-path stall: packets go into the tunnel and nothing comes back")
            service.onTunPathStall()
        }
    }
}

/**
 * Compares the engine's counters over time: packets going up for [stallMillis] while nothing comes
 * down is a stall ([Stalled]); anything coming down is [Progress] and ends a possible stall.
 */
class TunPathWatch(private val stallMillis: Long = 15_000) {
    private var last: TunPathSample? = null
    private var candidate: StallCandidate? = null

    fun observe(sample: TunPathSample): Any? {
        val previous = last
        last = sample
        if (previous == null) return null
        val start = candidate
        if (sample.downloadedPackets > previous.downloadedPackets) {
            candidate = null
            val waited = if (start == null) 0 else sample.sampledAtMillis - start.startedAtMillis
            return Progress(sample.downloadedPackets - previous.downloadedPackets, sample.downloadedBytes - previous.downloadedBytes, waited)
        }
        if (sample.uploadedPackets <= previous.uploadedPackets) return null
        val stall = start ?: StallCandidate(previous.sampledAtMillis, previous.uploadedPackets, previous.uploadedBytes).also { candidate = it }
        val waiting = sample.sampledAtMillis - stall.startedAtMillis
        if (waiting < stallMillis) return null
        candidate = null
        return Stalled(waiting, sample.uploadedPackets - stall.uploadedPacketsAtStart, sample.uploadedBytes - stall.uploadedBytesAtStart)
    }
}
