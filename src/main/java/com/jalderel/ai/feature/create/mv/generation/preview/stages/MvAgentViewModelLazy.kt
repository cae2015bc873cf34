/*
 * Looks up the shared MvAgentGenerationViewModel through Koin each time it is invoked, keeping it
 * in the view-model store of the owner that ownerProducer returns instead of in the fragment's own
 * store. Creation extras fall back from the owner to the fragment, and the fragment's Koin scope
 * supplies the dependencies.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the activity-scoped [MvAgentGenerationViewModel] for [thisRef] through Koin.
 */
class MvAgentViewModelLazy(
    private val thisRef: ShotPlanningFragment,
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> MvAgentGenerationViewModel {
    /**
     * These three are fixed at null, so every lookup uses no qualifier and no construction
     * parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    private val extrasProducer: (() -> CreationExtras)? = null

    @OptIn(KoinInternalApi::class)
    override fun invoke(): MvAgentGenerationViewModel {
        // ownerProducer is called on every invoke and nothing is cached here, so the owner's store
        // is what keeps a single instance across repeated calls.
        val owner = ownerProducer()
        val viewModelStore = owner.viewModelStore
        // Because extrasProducer is null, extras come from the owner when it is a
        // ComponentActivity and otherwise from the fragment's defaults.
        val extras = extrasProducer?.invoke()
            ?: (owner as? ComponentActivity)?.defaultViewModelCreationExtras
            ?: thisRef.defaultViewModelCreationExtras
        return resolveViewModel(
            MvAgentGenerationViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = thisRef.getKoinScope(),
            parameters = parameters,
        )
    }
}
