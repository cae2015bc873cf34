/*
 * Forwards Android network callbacks to one of two owners, chosen by kind. For kind 0, every event
 * only asks MvAgentActivity to refresh its network state. For any other kind, events write into
 * the NetworkMonitor's internet and snapshot flows and, on availability or loss, its
 * connection-state store.
 */
package com.jalderel.ai.feature.create.mvagent

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import network.NetworkMonitor
import network.NetworkConnectionState

/**
 * With kind 0 the owner must be MvAgentActivity. Any other kind requires a NetworkMonitor,
 * or the cast throws ClassCastException.
 */
internal class ConnectivityCallback(
    private val owner: Any,
    private val kind: Int
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        when (kind) {
            0 -> (owner as MvAgentActivity).refreshNetworkState()
            else -> with(owner as NetworkMonitor) {
                // Availability of any network sets internet to true without checking that
                // network's capabilities.
                internetFlow.value = true
                snapshotFlow.value = snapshot()
                connectionStateStore.update(NetworkConnectionState.CONNECTED)
            }
        }
    }

    /**
     * Capability changes only refresh the snapshot; the internet flag and the connection state are
     * left unchanged.
     */
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        when (kind) {
            0 -> (owner as MvAgentActivity).refreshNetworkState()
            else -> with(owner as NetworkMonitor) { snapshotFlow.value = snapshot() }
        }
    }

    override fun onLost(network: Network) {
        when (kind) {
            0 -> (owner as MvAgentActivity).refreshNetworkState()
            else -> with(owner as NetworkMonitor) {
                // Another network may still be active after a loss, so internet is recomputed from
                // the active network. It is false when there is no active network, no
                // capabilities, or no INTERNET capability.
                internetFlow.value = connectivityManager.activeNetwork
                    ?.let { connectivityManager.getNetworkCapabilities(it) }
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                snapshotFlow.value = snapshot()
                connectionStateStore.update(NetworkConnectionState.DISCONNECTED)
            }
        }
    }
}
