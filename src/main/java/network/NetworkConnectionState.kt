package network

/** A change of the device's default network: it came up, or it was lost. */
enum class NetworkConnectionState {
    CONNECTED,
    DISCONNECTED,
}

/** The same events under the name the network-status collector uses. */
typealias NetworkStatus = NetworkConnectionState
