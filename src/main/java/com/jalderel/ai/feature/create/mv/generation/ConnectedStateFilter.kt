/*
 * Wraps a flow collector so that every state other than CONNECTED is dropped; emit only suspends
 * on the downstream when a CONNECTED value passes through.
 */
package com.jalderel.ai.feature.create.mv.generation

import kotlinx.coroutines.flow.FlowCollector
import network.NetworkConnectionState

/** Forwards only [NetworkConnectionState.CONNECTED] from the upstream to [downstream]. */
class ConnectedStateFilter(
    val downstream: FlowCollector<NetworkConnectionState>,
) : FlowCollector<NetworkConnectionState> {
    override suspend fun emit(value: NetworkConnectionState) {
        if (value == NetworkConnectionState.CONNECTED) {
            downstream.emit(value)
        }
    }
}
