package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.jalderel.ai.feature.create.mvagent.ConnectivityCallback
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Follows the device's default network through [ConnectivityCallback]: whether it reaches the
 * internet, its capabilities, and each connect or disconnect as an event on [connectionState].
 */
class NetworkMonitor(context: Context) {
    val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val internetFlow = MutableStateFlow(
        snapshot()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    )

    val snapshotFlow = MutableStateFlow(snapshot())

    val connectionStateStore = ConnectionStateStore()

    /** Connect and disconnect events from now on; nothing is replayed to a new collector. */
    val connectionState: SharedFlow<NetworkConnectionState> get() = connectionStateStore.events

    init {
        connectivityManager.registerDefaultNetworkCallback(ConnectivityCallback(this, 1))
    }

    /** Capabilities of the active network, or null when there is none. */
    fun snapshot(): NetworkCapabilities? =
        connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }

    class ConnectionStateStore {
        val events = MutableSharedFlow<NetworkConnectionState>(extraBufferCapacity = 16)

        fun update(state: NetworkConnectionState) {
            events.tryEmit(state)
        }
    }
}
