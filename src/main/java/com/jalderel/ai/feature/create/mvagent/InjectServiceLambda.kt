/*
 * Resolves PromptEnhancer from the activity's Koin scope on every invoke, for use as a provider
 * function.
 */
package com.jalderel.ai.feature.create.mvagent

import org.koin.android.ext.android.getKoinScope

internal class InjectServiceLambda(
    private val activity: MvAgentActivity,
) : Function0<PromptEnhancer> {
    override fun invoke(): PromptEnhancer = activity.getKoinScope().get<PromptEnhancer>()
}
