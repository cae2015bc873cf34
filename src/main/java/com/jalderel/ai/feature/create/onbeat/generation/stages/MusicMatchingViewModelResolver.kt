/*
 * Resolves OnbeatGenerationViewModel through Koin for MusicMatchingFragment and keeps it in the
 * host activity's ViewModelStore, so fragments of that activity that resolve it this way share one
 * instance.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.lifecycle.ViewModelStoreOwner
import androidx.activity.ComponentActivity
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatGenerationViewModel
import org.koin.android.ext.android.getKoinScope

class MusicMatchingViewModelResolver(private val fragment: MusicMatchingFragment, private val ownerProducer: FragmentActivityProvider) : kotlin.jvm.internal.Lambda<OnbeatGenerationViewModel>(0), Function0<OnbeatGenerationViewModel> {

    private val qualifier: org.koin.core.qualifier.Qualifier? = null

    private val extrasProducer: (() -> androidx.lifecycle.viewmodel.CreationExtras)? = null

    private val parameters: org.koin.core.parameter.ParametersDefinition? = null

    override fun invoke(): OnbeatGenerationViewModel {
        // The owner is fetched only when invoke runs, so the fragment must be attached by then.
        val viewModelStoreOwner = ownerProducer.invoke() as ViewModelStoreOwner
        val viewModelStore = viewModelStoreOwner.viewModelStore

        // No extras producer is set, so creation extras come from the activity's defaults, falling
        // back to the fragment's.
        val defaultValues = extrasProducer?.invoke()
                ?: (viewModelStoreOwner as? ComponentActivity)?.defaultViewModelCreationExtras
                ?: fragment.defaultViewModelCreationExtras

        // The Koin scope comes from the fragment, while the store belongs to the activity.
        val scope = fragment.getKoinScope()

        return org.koin.androidx.viewmodel.resolveViewModel(
                OnbeatGenerationViewModel::class, viewModelStore, extras = defaultValues, qualifier = qualifier, scope = scope, parameters = parameters
        )
    }
}
