/*
 * Resolves OnbeatGenerationViewModel through Koin for GenerateMaterialsFragment, using the
 * fragment's Koin scope and the store of the owner that MaterialsActivityGetter returns.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStoreOwner
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatGenerationViewModel
import org.koin.android.ext.android.getKoinScope

class OnbeatViewModelResolver(private val fragment: GenerateMaterialsFragment, private val ownerProducer: MaterialsActivityGetter) : kotlin.jvm.internal.Lambda<OnbeatGenerationViewModel>(0), Function0<OnbeatGenerationViewModel> {

    private val qualifier: org.koin.core.qualifier.Qualifier? = null

    private val extrasProducer: (() -> androidx.lifecycle.viewmodel.CreationExtras)? = null

    private val parameters: org.koin.core.parameter.ParametersDefinition? = null

    override fun invoke(): OnbeatGenerationViewModel {
        // The cast is unchecked, so an owner that is not a ViewModelStoreOwner throws
        // ClassCastException.
        val viewModelStoreOwner = ownerProducer.invoke() as ViewModelStoreOwner
        val viewModelStore = viewModelStoreOwner.viewModelStore

        // Extras come from the owner's defaults when it is a ComponentActivity, otherwise from the
        // fragment's, because no extras producer is set.
        val defaultValues = extrasProducer?.invoke()
                ?: (viewModelStoreOwner as? ComponentActivity)?.defaultViewModelCreationExtras
                ?: fragment.defaultViewModelCreationExtras

        val scope = fragment.getKoinScope()

        // Qualifier and parameters are null, so Koin resolves the unqualified definition without
        // arguments.
        return org.koin.androidx.viewmodel.resolveViewModel(
                OnbeatGenerationViewModel::class, viewModelStore, extras = defaultValues, qualifier = qualifier, scope = scope, parameters = parameters
        )
    }
}
