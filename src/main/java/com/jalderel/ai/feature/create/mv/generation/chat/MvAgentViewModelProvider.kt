/*
 * Builds the MV generation view model through Koin each time it is called. The view model is
 * stored in the view model store of whatever owner the producer returns, and dependency lookup
 * uses the chat fragment's Koin scope. The qualifier, extras producer and parameters are fixed to
 * null.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class MvAgentViewModelProvider(
    private val fragment: ChatFragment,
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> MvAgentGenerationViewModel {
    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras)? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): MvAgentGenerationViewModel {
        val owner = ownerProducer()
        val store = owner.viewModelStore
        // Extras fall back in order: the producer's, then the owner's defaults if the owner is a
        // ComponentActivity, then the fragment's own defaults.
        val extras = extrasProducer?.invoke() ?: (owner as? ComponentActivity)?.defaultViewModelCreationExtras ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(MvAgentGenerationViewModel::class, store, extras = extras, qualifier = qualifier, scope = fragment.getKoinScope(), parameters = parameters)
    }
}
