package app.net.socks;

/**
 * The outcome of a SocksConnectAttempt: Completed, or the Failure of one stage.
 */
public abstract class ConnectResult {
}
