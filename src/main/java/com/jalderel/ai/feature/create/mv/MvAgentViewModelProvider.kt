/*
 * Resolves the shared MvAgentGenerationViewModel through Koin on each call. The view model store
 * comes from the owner that ownerProducer returns, and the Koin scope comes from the fragment.
 * Because the store belongs to that owner, fragments using the same owner get the instance already
 * stored there rather than a new one.
 */
package com.jalderel.ai.feature.create.mv

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel

class MvAgentViewModelProvider(fragment: ReferenceImageDialogFragment, ownerProducer: RequireActivityProvider) : () -> MvAgentGenerationViewModel {

    private val fragment: Fragment = fragment
    private val ownerProducer: () -> ViewModelStoreOwner = ownerProducer

    override fun invoke(): MvAgentGenerationViewModel {
        val owner = ownerProducer()
        val viewModelStore = owner.viewModelStore
        // Uses the owner's creation extras only when the owner is a ComponentActivity, and
        // otherwise falls back to the fragment's own extras.
        val extras = (owner as? ComponentActivity)?.defaultViewModelCreationExtras ?: fragment.defaultViewModelCreationExtras
        val qualifier = null
        val scope = fragment.getKoinScope()
        val parameters = null
        return resolveViewModel(MvAgentGenerationViewModel::class, viewModelStore, null, extras, qualifier, scope, parameters)
    }
}
