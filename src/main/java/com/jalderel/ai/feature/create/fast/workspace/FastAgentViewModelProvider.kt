/*
 * Resolves a FastAgentSessionViewModel through Koin each time it is invoked. The owner is asked
 * for at call time, so the instance is stored in that owner's ViewModelStore. The Koin scope and
 * the fallback creation extras come from the host fragment, and the given parameters are passed on
 * to the Koin definition.
 */
package com.jalderel.ai.feature.create.fast.workspace

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class FastAgentViewModelProvider(
    private val fragment: FastWorkspaceHostFragment,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val parameters: ParametersDefinition,
) : () -> FastAgentSessionViewModel {
    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras)? = null

    @OptIn(KoinInternalApi::class)
    override fun invoke(): FastAgentSessionViewModel {
        val storeOwner = ownerProducer()
        val store = storeOwner.viewModelStore
        // Extras are taken from extrasProducer when it is set, then from the owner when it is an
        // activity, and otherwise from the fragment.
        val extras =
            extrasProducer?.invoke()
                ?: (storeOwner as? ComponentActivity)?.defaultViewModelCreationExtras
                ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            FastAgentSessionViewModel::class,
            store,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters,
        )
    }
}
