/*
 * Supplies an OnbeatGenerationViewModel on demand for the fullscreen player dialog, resolving it
 * through Koin against the ViewModelStore of whatever owner the producer returns.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStoreOwner
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel

// Resolves the OnbeatGenerationViewModel from the owner's store through Koin.
class OnbeatGenerationViewModelProvider2(
    private val fragment: OnbeatFullscreenPlayerDialogFragment,
    private val ownerProducer: () -> ViewModelStoreOwner,
) : Function0<OnbeatGenerationViewModel> {
    override fun invoke(): OnbeatGenerationViewModel {
        val owner = ownerProducer()
        val store = owner.viewModelStore
        // Creation extras come from the owner when it is a ComponentActivity, and otherwise from
        // the dialog fragment itself.
        val extras = (owner as? ComponentActivity)?.defaultViewModelCreationExtras
            ?: fragment.defaultViewModelCreationExtras
        // The Koin scope is always the fragment's, even when the store belongs to another owner.
        val scope = fragment.getKoinScope()
        return resolveViewModel(OnbeatGenerationViewModel::class, store, null, extras, null, scope, null)
    }
}
