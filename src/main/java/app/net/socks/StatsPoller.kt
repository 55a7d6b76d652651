/*
 * Periodically samples native tunnel byte counters and publishes totals plus per-second rates to
 * the controller's event flow. The loop runs while the coroutine is active and the controller
 * still reports the given generation as running. It checks again after each delay, so a poller for
 * a stopped generation exits without publishing. Each sample is compared with the previous one to
 * derive the rates, and then becomes the new baseline.
 */
package app.net.socks

import app.pairing.TrafficSnapshot
import app.pairing.TransferRates
import app.proxy.TrafficStatistics
import com.lanbeno.client.tunnel.HevNative
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class StatsPoller(
    private val sessionId: Long,
    private val owner: TunnelController,
    private val deadline: Long,
    private val delayMs: Long,
) {
    suspend operator fun CoroutineScope.invoke() {
        var previousSample = TrafficSnapshot(0L, 0L, sessionId)
        while (isActive && owner.isRunningGeneration(deadline)) {
            delay(delayMs)
            if (!owner.isRunningGeneration(deadline)) {
                return
            }
            // A native call that throws or returns null counts as all zeros, indices past the
            // array's end read as 0, and negative counters are clamped to 0.
            val sample = runCatching { HevNative.nativeStats() }.getOrNull() ?: LongArray(4)
            val uploaded = sample.getOrElse(1) { 0L }.coerceAtLeast(0L)
            val downloaded = sample.getOrElse(3) { 0L }.coerceAtLeast(0L)
            val sampledAt = System.currentTimeMillis()
            val currentSample = TrafficSnapshot(
                uploaded,
                downloaded,
                sampledAt
            )
            val elapsed = sampledAt - previousSample.sampledAtMillis
            val rates = if (elapsed <= 0L) {
                TransferRates(0L, 0L)
            } else {
                // For example, 5,000 more uploaded bytes over 2,000 ms gives 5,000 * 1,000 / 2,000
                // = 2,500 bytes/s, and a counter that went down gives 0.
                TransferRates(
                    max(0L, uploaded - previousSample.uploadedBytes) * 1_000L / elapsed,
                    max(0L, downloaded - previousSample.downloadedBytes) * 1_000L / elapsed
                )
            }
            owner._eventFlow.value = TrafficStatistics(
                sample.getOrElse(0) { 0L }.coerceAtLeast(0L),
                uploaded,
                sample.getOrElse(2) { 0L }.coerceAtLeast(0L),
                downloaded,
                rates.uploadBytesPerSecond,
                rates.downloadBytesPerSecond,
                sessionId
            )
            previousSample = currentSample
        }
    }
}
