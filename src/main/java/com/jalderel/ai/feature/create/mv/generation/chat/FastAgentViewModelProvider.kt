/*
 * Builds the fast-agent session view model through Koin each time it is called. The view model is
 * stored in the activity's view model store, which RequireActivityProvider2 supplies, so it is
 * shared at activity level. Dependency lookup uses the chat fragment's Koin scope.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class FastAgentViewModelProvider(
    private val fragment: ChatFragment,
    private val ownerProducer: RequireActivityProvider2
) : () -> FastAgentSessionViewModel {
    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras)? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): FastAgentSessionViewModel {
        val owner = ownerProducer()
        val store = owner.viewModelStore
        // The extras producer is always null here. The owner is a FragmentActivity and so a
        // ComponentActivity, which means the activity's default extras are used.
        val extras = extrasProducer?.invoke() ?: (owner as? ComponentActivity)?.defaultViewModelCreationExtras ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(FastAgentSessionViewModel::class, store, extras = extras, qualifier = qualifier, scope = fragment.getKoinScope(), parameters = parameters)
    }
}
