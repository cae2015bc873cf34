/*
 * Resolves MvAgentGenerationViewModel through Koin in the view model store of the owner returned
 * by the producer, so dialogs given the same owner share one instance. Creation extras come from
 * the owner when it is a ComponentActivity and from the fragment otherwise. The Koin scope always
 * comes from the fragment.
 */
package com.jalderel.ai.feature.create.mv

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStoreOwner
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel

class StoryboardFrameViewModelProvider(
    private val fragment: StoryboardFrameDialogFragment,
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> MvAgentGenerationViewModel {
    override fun invoke(): MvAgentGenerationViewModel {
        // The owner is fetched on every call rather than captured at construction.
        val owner = ownerProducer()
        return resolveViewModel(
            vmClass = MvAgentGenerationViewModel::class,
            viewModelStore = owner.viewModelStore,
            extras = (owner as? ComponentActivity)?.defaultViewModelCreationExtras
                ?: fragment.defaultViewModelCreationExtras,
            qualifier = null,
            scope = fragment.getKoinScope(),
            parameters = null,
        )
    }
}
