/*
 * Looks up a FeedbackStateStore in the host fragment's Koin scope on each call, with no qualifier
 * or parameters.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.ComponentCallbacks
import com.jalderel.ai.spec.agent.FeedbackStateStore
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class FeedbackStateStoreProvider(
    fragment: FastWorkspaceHostFragment,
) : () -> Any? {
    private val thisInject: ComponentCallbacks = fragment
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): Any? {
        // No instance is cached here. Each call repeats the lookup.
        return thisInject.getKoinScope().get<FeedbackStateStore>(qualifier, parameters)
    }
}
