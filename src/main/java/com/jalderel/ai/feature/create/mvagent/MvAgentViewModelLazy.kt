/*
 * Supplies the activity's FastMusicHandoffViewModel through Koin, resolving it against the
 * activity's view-model store and Koin scope each time it is invoked.
 */
package com.jalderel.ai.feature.create.mvagent

import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class MvAgentViewModelLazy(
    val activity: MvAgentActivity,
) : () -> FastMusicHandoffViewModel {
    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras)? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): FastMusicHandoffViewModel {
        val viewModelStore = activity.viewModelStore
        // With no extras producer set, the activity's default creation extras are used, and
        // qualifier and parameters go to Koin as null.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val scope = activity.getKoinScope()
        return resolveViewModel(
            FastMusicHandoffViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = scope,
            parameters = parameters,
        )
    }
}
