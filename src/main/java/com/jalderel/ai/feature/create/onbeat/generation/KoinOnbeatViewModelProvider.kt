/*
 * Acts as a lazy factory that resolves `OnbeatGenerationViewModel` through Koin each time it is
 * invoked. The owner producer decides which ViewModel store holds the instance, while dependencies
 * come from the fragment's Koin scope.
 */
package com.jalderel.ai.feature.create.onbeat.generation

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Koin scope-aware lookup of `OnbeatGenerationViewModel`.
//
// Creation extras come from the extras producer, else from the owner when it
// is a ComponentActivity, else from the fragment.
internal class KoinOnbeatViewModelProvider(
    private val fragment: Fragment,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val qualifier: Qualifier? = null,
    private val extrasProducer: (() -> CreationExtras)? = null,
    private val parameters: (() -> ParametersHolder)? = null,
) : () -> OnbeatGenerationViewModel {
    override fun invoke(): OnbeatGenerationViewModel {
        // The owner is produced once per call, so the same owner backs both the extras fallback
        // and the store.
        val owner = ownerProducer()
        val extras: CreationExtras = extrasProducer?.invoke()
            ?: (owner as? ComponentActivity)?.defaultViewModelCreationExtras
            ?: fragment.defaultViewModelCreationExtras
        // The scope comes from the fragment even when the owner is its activity.
        val scope = fragment.getKoinScope()
        // If the owner's store already holds a matching instance, it is reused. Otherwise a new
        // one is created, and only then are the parameters applied.
        return resolveViewModel(
            OnbeatGenerationViewModel::class,
            owner.viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = scope,
            parameters = parameters,
        )
    }
}
