/*
 * Routes the create-home store's side effects to a CreateHomeEffectCollector, built with the
 * argument 4, while the view is started.
 */
package com.jalderel.ai.feature.create

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun CreateHomeFragment.collectSideEffects() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        (createHomeStoreLazy.value as CreateHomeStore).sideEffects.collect(
            CreateHomeEffectCollector(this@collectSideEffects, 4),
        )
    }
}
