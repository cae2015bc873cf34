/*
 * Resolves the generation view model through Koin on each invoke. It uses the view model store of
 * the owner that the producer returns, so callers with the same owner get the same instance from
 * that store. Creation extras come from the owner when it is a ComponentActivity and otherwise
 * from the dialog fragment. The lookup runs in the fragment's Koin scope.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class MvAgentViewModelProvider(
    private val fragment: MvFinalFullscreenPlayerDialogFragment,
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> MvAgentGenerationViewModel {
    /**
     * All three are null, so resolution is unqualified and takes no parameters, and the extras
     * always come from the owner or fragment fallback.
     */
    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras)? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): MvAgentGenerationViewModel {
        val fragment = fragment
        val ownerProducer = ownerProducer
        val owner = ownerProducer()

        return resolveViewModel(
            vmClass = MvAgentGenerationViewModel::class,
            viewModelStore = owner.viewModelStore,
            extras = extrasProducer?.invoke()
                ?: (owner as? ComponentActivity)
                    ?.let { it.defaultViewModelCreationExtras }
                ?: fragment.defaultViewModelCreationExtras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters,
        )
    }
}
