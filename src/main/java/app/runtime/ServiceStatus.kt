package app.runtime

/** Where the VPN service stands, as the screen shows it. */
enum class ServiceStatus {
    IDLE,
    STARTING,
    RUNNING,
    RECONNECTING,
    ERROR,
}
