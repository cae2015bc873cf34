/*
 * Resolves MvAgentGenerationViewModel through Koin against the ViewModelStore of the style
 * framework fragment's host activity, so the fragment gets the activity's instance instead of
 * creating its own.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class MvAgentViewModelProvider2(
    fragment: StyleFrameworkFragment,
    ownerProducer: StyleFrameworkActivityProvider,
) : () -> MvAgentGenerationViewModel {
    private val fragment: Fragment = fragment
    /**
     * Qualifier, extras producer and parameters are always null, so the unqualified binding is
     * resolved and extras use the fallback chain below.
     */
    private val qualifier: Qualifier? = null
    private val ownerProducer: () -> ViewModelStoreOwner = ownerProducer
    private val extrasProducer: (() -> CreationExtras)? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): MvAgentGenerationViewModel {
        // The owner producer calls requireActivity on every invocation, so this provider must only
        // run while the fragment is attached.
        val storeOwner = ownerProducer()
        val store = storeOwner.viewModelStore
        // Extras come from the producer, else the owning activity, else the fragment.
        val defaultExtras = extrasProducer?.invoke()
            ?: (storeOwner as? ComponentActivity)?.defaultViewModelCreationExtras
            ?: fragment.defaultViewModelCreationExtras
        // The store comes from the activity but the Koin scope comes from the fragment, so the
        // instance's lifetime follows the activity's store.
        return resolveViewModel(
            MvAgentGenerationViewModel::class,
            store,
            null,
            defaultExtras,
            qualifier,
            fragment.getKoinScope(),
            parameters,
        )
    }
}
