/*
 * Resolves a DiscoverService from the activity's Koin scope on every call, so the scope's
 * definition decides whether callers share one instance.
 */
package com.jalderel.ai.feature.detail

import com.jalderel.ai.spec.discover.DiscoverService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The opt-in is needed because getKoinScope is marked as internal Koin API.
 */
@OptIn(KoinInternalApi::class)
class DiscoverServiceProvider(
    private val activity: WorkDetailActivity
) : () -> DiscoverService {
    /**
     * With both fields null, the lookup is by type alone and passes no parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override operator fun invoke(): DiscoverService =
        activity.getKoinScope().get<DiscoverService>(qualifier, parameters)

}
