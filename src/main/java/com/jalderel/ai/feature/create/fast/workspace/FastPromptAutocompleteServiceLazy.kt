/*
 * Supplier that, on each invoke, fetches FastPromptAutocompleteService from the host fragment's
 * Koin scope.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.prompt.FastPromptAutocompleteService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class FastPromptAutocompleteServiceLazy(
    private val fragment: FastWorkspaceHostFragment,
) : Function0<Any> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * Typed as Any, so callers cast the result; the lookup happens per call, not at construction.
     */
    override fun invoke(): Any =
        fragment.getKoinScope().get(FastPromptAutocompleteService::class, qualifier, parameters)
}
