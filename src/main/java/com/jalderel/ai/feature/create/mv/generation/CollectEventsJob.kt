package com.jalderel.ai.feature.create.mv.generation

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import network.NetworkConnectionState

fun MvAgentGenerationViewModel.collectEventsJob() {
    viewModelScope.launch {
        // Losing the network freezes the UI and finishes the thinking stream. Reconnecting only
        // unfreezes the UI and starts no retry.
        networkMonitor.networkState.collect { state ->
            when (state) {
                NetworkConnectionState.CONNECTED -> {
                    isSending.value = false
                }
                NetworkConnectionState.DISCONNECTED -> {
                    isSending.value = true
                    finishThinkingStream()
                }
            }
        }
    }
}
