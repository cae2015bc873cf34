/*
 * Feeds the music-handoff view model's UI state into a CreateHomeMusicHandoffCollector that is
 * bound to this fragment.
 */
package com.jalderel.ai.feature.create

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.feature.create.mvagent.FastMusicHandoffViewModel

internal suspend fun CreateHomeFragment.collectHandoff() {
    // Collection is cancelled when the view drops below STARTED and restarts, with a new
    // collector, when it returns.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        (musicHandoffLazy.value as FastMusicHandoffViewModel)
            .uiStateFlow
            .collect(CreateHomeMusicHandoffCollector(this@collectHandoff))
    }
}
