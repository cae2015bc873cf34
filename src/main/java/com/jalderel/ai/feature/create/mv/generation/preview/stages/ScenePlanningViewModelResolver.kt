/*
 * Looks up the generation ViewModel through Koin on each invocation, keyed to the store of the
 * owner returned by the producer. Fragments given the same owner get the same instance. An
 * activity owner supplies its own creation extras; any other owner falls back to the fragment's.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStoreOwner
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

class ScenePlanningViewModelResolver(
    private val fragment: ScenePlanningFragment,
    private val ownerProducer: () -> ViewModelStoreOwner
) : Function0<MvAgentGenerationViewModel> {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): MvAgentGenerationViewModel {
        val owner = ownerProducer()
        val store = owner.viewModelStore
        val creationExtras =
            if (owner is ComponentActivity) {
                owner.defaultViewModelCreationExtras
            } else {
                fragment.defaultViewModelCreationExtras
            }
        // The Koin scope comes from the fragment even when the store belongs to another owner.
        val scope = fragment.getKoinScope()
        return resolveViewModel(
            MvAgentGenerationViewModel::class,
            store,
            null,
            creationExtras,
            null,
            scope,
            null
        )
    }
}
