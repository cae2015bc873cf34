/*
 * Watches network connectivity for the view model's lifetime, toggling the sending flag and
 * closing the thinking stream when the connection drops.
 */
package com.jalderel.ai.feature.create.mv.generation

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import network.NetworkConnectionState

fun MvAgentGenerationViewModel.collectEventsJob() {
    viewModelScope.launch {
        networkMonitor.connectionState.collect { state ->
            when (state) {
                NetworkConnectionState.CONNECTED -> {
                    _isSending.value = false
                }
                NetworkConnectionState.DISCONNECTED -> {
                    // True keeps sending blocked until a CONNECTED state clears it.
                    _isSending.value = true
                    finishThinkingStream()
                }
            }
        }
    }
}
