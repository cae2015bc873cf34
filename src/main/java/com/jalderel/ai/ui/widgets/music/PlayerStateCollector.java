/*
 * Forwards each PlaybackState emitted by a flow to the fragment's store as a PlayerStateChanged
 * intent, returning at once without suspending.
 */
package com.jalderel.ai.ui.widgets.music;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import app.player.state.PlaybackState;

public final class PlayerStateCollector implements FlowCollector {
    public final MusicPickerFragment fragment;

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // A value that is not a PlaybackState throws ClassCastException here.
        this.fragment.getStore().send(new MusicPickerResultIntent.PlayerStateChanged((PlaybackState) obj));
        return Unit.INSTANCE;
    }

    public PlayerStateCollector(MusicPickerFragment musicPickerFragment) {
        this.fragment = musicPickerFragment;
    }
}
