/*
 * Resolves the fragment's FastAnalyticsService from its Koin scope each time it is invoked.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Implements Function0 so it can be passed wherever a () -> FastAnalyticsService is expected, such
 * as a lazy initializer.
 */
internal class AnalyticsServiceInjector(
    private val fragment: FastWorkspaceHostFragment,
) : Function0<FastAnalyticsService> {
    /**
     * Both stay null, so the lookup uses the default definition with no parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): FastAnalyticsService =
        fragment.getKoinScope().get(
            clazz = FastAnalyticsService::class,
            qualifier = qualifier,
            parameters = parameters,
        )
}
