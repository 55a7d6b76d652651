package com.lanbeno.client.tunnel

import java.io.File
import java.io.FileInputStream

/**
 * Stand-in for the native tun2socks engine (hev-socks5-tunnel behind the app's JNI shim), which
 * this machine cannot load: the members the app calls, with the shim's shapes. A main source root
 * of the build (see pom.xml), because app code calls it.
 *
 * `nativeStart` checks the YAML config as the engine does (the tunnel's MTU, the SOCKS5 server's
 * address, port and login must be there), then runs until `nativeStop` with its generation and
 * returns 0; a bad config or a second engine returns -1 at once, as the engine does. While it runs
 * it reads the packets the TUN descriptor gives (through /proc/self/fd, where the descriptor is a
 * readable file of this process) and counts them as sent; it has no TCP/IP stack, so nothing comes
 * back. `nativeStats` gives `[txPackets, txBytes, rxPackets, rxBytes]` of the running engine.
 */
object HevNative {
    private val lock = Object()
    private var running: Long? = null
    private var stopRequested = Long.MIN_VALUE
    private var counters = LongArray(4)

    fun load() {
        // Nothing to load: there is no native library behind this stand-in.
    }

    fun nativeStart(config: ByteArray, tunFd: Int, generation: Long): Int {
        val settings = readConfig(String(config, Charsets.UTF_8))
        val required = listOf("tunnel.mtu", "socks5.address", "socks5.port", "socks5.username", "socks5.password")
        if (required.any { settings[it].isNullOrEmpty() } || settings["socks5.port"]!!.toIntOrNull() !in 1..65_535) return -1
        val runCounters = LongArray(4)
        synchronized(lock) {
            if (running != null) return -1
            running = generation
            stopRequested = Long.MIN_VALUE
            counters = runCounters
        }
        val tun = File("/proc/self/fd/$tunFd").takeIf { tunFd >= 0 && it.canRead() }
        if (tun != null) {
            Thread({ countPackets(tun, runCounters, generation) }, "hev-tun-reader").apply { isDaemon = true }.start()
        }
        synchronized(lock) {
            while (stopRequested != generation) lock.wait()
            running = null
        }
        return 0
    }

    fun nativeIsRunning(): Boolean = synchronized(lock) { running != null }

    /** Stops the engine if it runs [generation]; a stop for any other generation does nothing. */
    fun nativeStop(generation: Long) {
        synchronized(lock) {
            if (running == generation) {
                stopRequested = generation
                lock.notifyAll()
            }
        }
    }

    fun nativeStats(): LongArray? = synchronized(lock) { if (running == null) null else counters.copyOf() }

    /** Reads the TUN while [generation] runs; at an end of file (Robolectric's pipe is a file) it waits and reads on. */
    private fun countPackets(tun: File, runCounters: LongArray, generation: Long) {
        runCatching {
            FileInputStream(tun).use { input ->
                val packet = ByteArray(65_535)
                while (true) {
                    val size = input.read(packet)
                    if (size < 0) {
                        if (synchronized(lock) { running != generation }) break
                        Thread.sleep(20)
                        continue
                    }
                    synchronized(lock) {
                        runCounters[0]++
                        runCounters[1] += size.toLong()
                    }
                }
            }
        }
    }

    /** The block-style YAML the app writes, as `section.key` to value (quotes dropped). */
    private fun readConfig(text: String): Map<String, String> {
        val settings = HashMap<String, String>()
        var section = ""
        for (line in text.lines()) {
            if (line.isBlank()) continue
            val key = line.substringBefore(':').trim()
            val value = line.substringAfter(':', "").trim().removeSurrounding("'")
            if (!line.startsWith(" ")) section = key else settings["$section.$key"] = value
        }
        return settings
    }
}
