/*
 * Keeps one MutableStateFlow of EffectInputState that the click listener and activity change with
 * copy, and exposes it read-only as uiState. One-shot events go through a buffered channel and are
 * read through receiveAsFlow. The services are public vals for other code to call.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalderel.ai.spec.ai.AIService
import com.jalderel.ai.spec.discover.DiscoverService
import com.jalderel.ai.util.session.ProfileSyncer
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the Effect / Plan / Settings input state of
 * [OnbeatEffectInputActivity] and its one-shot events.
 */
class OnbeatEffectInputViewModel(
    val aiService: AIService,
    val discoverService: DiscoverService,
    val sessionRepo: ProfileSyncer,
) : ViewModel() {

    var loaded: Boolean = false

    /**
     * The arguments are positional, so their order must match EffectInputState's constructor; the
     * screen starts with PUBLIC visibility and AUTO mode.
     */
    val state = MutableStateFlow(
        EffectInputState(
            null,
            null,
            "",
            "",
            "",
            Visibility.PUBLIC,
            EffectMode.AUTO,
            false,
            emptyList(),
            false,
            false,
        ),
    )
    val uiState: StateFlow<EffectInputState> = state.asStateFlow()

    // ---- Actions / Events ----

    val eventChannel = Channel<EffectInputListener>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to only one collector; events sent while nobody collects wait
     * in the buffer.
     */
    val events: Flow<EffectInputListener> = eventChannel.receiveAsFlow()

    fun dispatch(action: EffectInputListener) {
        // send runs in a new coroutine, so the caller never suspends; when the buffer is full,
        // only that coroutine waits.
        viewModelScope.launch { eventChannel.send(action) }
    }

    // ---- State ----

    fun setMode(mode: EffectMode) {
        // update reapplies the copy if another writer changed the state in between, so no
        // concurrent change is lost.
        state.update { it.copy(mode = mode) }
    }

    fun setVisibility(visibility: Visibility) {
        state.update { it.copy(visibility = visibility) }
    }
}
