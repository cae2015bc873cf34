/*
 * Looks up the storyboard stage's MvAgentGenerationViewModel in the host activity's ViewModelStore
 * through Koin. It therefore outlives the fragment's view and is reused by any lookup against that
 * same store.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Resolves the activity-scoped [MvAgentGenerationViewModel] through Koin. */
class StoryboardViewModelResolver(
    private val fragment: StoryboardFragment,
    private val ownerProducer: StoryboardActivityGetter,
) : () -> MvAgentGenerationViewModel {
    /**
     * Fixed at null, so no qualifier, no custom extras producer and no parameters are passed to
     * Koin.
     */
    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras?)? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): MvAgentGenerationViewModel {
        // ownerProducer calls requireActivity, so invoking this before attach or after detach
        // throws.
        val owner: ViewModelStoreOwner = ownerProducer()
        val viewModelStore = owner.viewModelStore
        // A FragmentActivity is a ComponentActivity, so the activity's default extras are chosen
        // here.
        val extras = extrasProducer?.invoke()
            ?: (owner as? ComponentActivity)?.defaultViewModelCreationExtras
            ?: fragment.defaultViewModelCreationExtras
        val koinScope = fragment.getKoinScope()
        return resolveViewModel(
            MvAgentGenerationViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = koinScope,
            parameters = parameters
        )
    }
}
