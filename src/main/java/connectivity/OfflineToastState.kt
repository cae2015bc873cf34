package connectivity

/** Phase of the offline toast: offline, retrying the connection, or back online. */
enum class OfflineToastState {
    OFFLINE,
    RETRYING,
    RECOVERED,
}
