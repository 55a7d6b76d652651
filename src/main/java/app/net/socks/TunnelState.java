/*
 * Lifecycle states of the tunnel, from idle through stopping, plus a state for a stop that timed
 * out.
 */
package app.net.socks;

public enum TunnelState {
    IDLE,
    STARTING,
    RUNNING,
    STOPPING,
    STOP_TIMED_OUT
}
