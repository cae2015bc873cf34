/*
 * On each invoke, looks up SessionService in the fragment's Koin scope, so the result comes from
 * that scope's definitions. The two null fields fill the lookup's optional qualifier and parameter
 * arguments, so the unqualified binding is used.
 */
package com.jalderel.ai.feature.create.fast.creative

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CarouselSessionServiceProvider(
    private val fragment: FastCreativeCarouselDialogFragment
) : Function0<SessionService> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): SessionService {
        val scope = fragment.getKoinScope()
        return scope.get(SessionService::class, qualifier, parameters)
    }
}
