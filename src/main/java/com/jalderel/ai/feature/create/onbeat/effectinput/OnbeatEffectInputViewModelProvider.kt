/*
 * Produces the screen's view model through Koin, stored in the activity's ViewModelStore so the
 * same instance survives configuration changes. Qualifier, extras producer and parameters are
 * fixed at null. Resolution therefore uses the activity's default creation extras and its Koin
 * scope, with no key.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class OnbeatEffectInputViewModelProvider(
    private val activity: OnbeatEffectInputActivity,
) : Function0<OnbeatEffectInputViewModel> {
    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras)? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): OnbeatEffectInputViewModel {
        val owner = activity
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val scope = activity.getKoinScope()
        return resolveViewModel(
            OnbeatEffectInputViewModel::class,
            owner.viewModelStore,
            null,
            extras,
            qualifier,
            scope,
            parameters,
        )
    }
}
