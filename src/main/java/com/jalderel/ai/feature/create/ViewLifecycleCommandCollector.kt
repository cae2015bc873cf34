/*
 * Routes the MV agent store's commands to a CreateHomeEffectCollector, built with 3 instead of the
 * side effects' 4, while the view is started.
 */
package com.jalderel.ai.feature.create

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.feature.create.mvagent.MvAgentStore

internal suspend fun CreateHomeFragment.collectCommands() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        (mvAgentStoreLazy.value as MvAgentStore).commands.collect(
            CreateHomeEffectCollector(this@collectCommands, 3),
        )
    }
}
