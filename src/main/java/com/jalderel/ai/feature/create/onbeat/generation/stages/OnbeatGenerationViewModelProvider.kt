/*
 * Resolves OnbeatGenerationViewModel for the post-production fragment through Koin, stored in the
 * activity's ViewModelStore, so every caller using that store gets the same instance.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel

internal fun OnbeatPostProdFragment.onbeatGenerationVm(): OnbeatGenerationViewModel {
    // Invokes the lambda property; requireActivity throws IllegalStateException when the fragment
    // is not attached, so call this only while attached.
    val owner: ViewModelStoreOwner = requireActivityCompat()
    val viewModelStore = owner.viewModelStore
    // Prefer the activity's creation extras, fall back to the fragment's own
    val extras: CreationExtras = (owner as? ComponentActivity)?.defaultViewModelCreationExtras
        ?: defaultViewModelCreationExtras
    return resolveViewModel(
        OnbeatGenerationViewModel::class,
        viewModelStore,
        extras = extras,
        qualifier = null,
        scope = getKoinScope(),
        parameters = null,
    )
}
