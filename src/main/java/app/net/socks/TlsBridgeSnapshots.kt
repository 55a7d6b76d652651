package app.net.socks

/** A copy of this snapshot with the named fields changed, as SocksBridge writes its updates. */
internal fun TlsBridgeSnapshot.copy(
    listening: Boolean = this.listening,
    terminalFailure: Boolean = this.terminalFailure,
    tlsVerified: Boolean = this.tlsVerified,
    activeTlsSessions: Int = this.activeTlsSessions,
    consecutiveFailures: Int = this.consecutiveFailures,
    consecutiveStalls: Int = this.consecutiveStalls,
    reconnectAttempt: Int = this.reconnectAttempt,
    lastError: String? = this.lastError,
    failureKind: FailureKind? = this.failureKind,
) = TlsBridgeSnapshot(listening, terminalFailure, tlsVerified, activeTlsSessions, consecutiveFailures, consecutiveStalls, reconnectAttempt, lastError, failureKind)
