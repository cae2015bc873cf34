/*
 * Resolves FastPromptAutocompleteService from the activity's Koin scope on every invoke, so it can
 * be passed anywhere a provider function is expected.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.prompt.FastPromptAutocompleteService
import org.koin.android.ext.android.getKoinScope

class InjectFastPromptAutocompleteLambda(
    private val activity: MvAgentActivity,
) : Function0<FastPromptAutocompleteService> {
    /**
     * The lookup runs on each call, not once at construction.
     */
    override fun invoke(): FastPromptAutocompleteService =
        activity.getKoinScope().get<FastPromptAutocompleteService>()
}
