/*
 * Looks up FastCreateAuthorizationService in the fragment's Koin scope on every call and keeps no
 * instance here, so whether repeated calls share one object depends on the scope's binding.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FastCreateAuthorizationServiceProvider(
    private val fragment: CreateHomeFragment,
) : () -> FastCreateAuthorizationService {

    /**
     * Both stay null, so the default unqualified definition is requested without parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): FastCreateAuthorizationService {
        val _q = qualifier
        val _parameters = parameters
        return fragment.getKoinScope().get(FastCreateAuthorizationService::class, _q, _parameters)
    }

}
