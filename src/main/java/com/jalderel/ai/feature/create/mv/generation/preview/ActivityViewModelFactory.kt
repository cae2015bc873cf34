/*
 * Resolves MvAgentGenerationViewModel through Koin into the view model store of whatever owner
 * ownerProducer returns, so the instance is shared by that owner rather than tied to the fragment.
 * The Koin scope always comes from the fragment. The qualifier, extras producer and parameters are
 * fixed to null, so no qualifier or parameters are passed and the extras always come from a
 * fallback.
 */
package com.jalderel.ai.feature.create.mv.generation.preview

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ActivityViewModelFactory(
    private val fragment: PreviewHostFragment,
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> MvAgentGenerationViewModel {
    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras)? = null
    private val parameters: ParametersDefinition? = null

    @OptIn(KoinInternalApi::class)
    override fun invoke(): MvAgentGenerationViewModel {
        val owner = ownerProducer()
        val viewModelStore = owner.viewModelStore
        // With extrasProducer null, a ComponentActivity owner supplies its own default extras, and
        // any other owner falls back to the fragment's.
        val extras =
            extrasProducer?.invoke()
                ?: (owner as? ComponentActivity)?.defaultViewModelCreationExtras
                ?: fragment.defaultViewModelCreationExtras
        val scope = fragment.getKoinScope()
        return resolveViewModel(
            MvAgentGenerationViewModel::class,
            viewModelStore,
            null,
            extras,
            qualifier,
            scope,
            parameters,
        )
    }
}
