/*
 * Looks up a ReportService in the activity's Koin scope each time it is invoked, with no qualifier
 * and no parameters.
 */
package com.jalderel.ai.feature.detail

import com.jalderel.ai.spec.ai.ReportService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Opting in is required to call getKoinScope, which Koin marks as internal API.
 */
@OptIn(KoinInternalApi::class)
class ReportServiceProvider(
    private val activity: WorkDetailActivity
) : () -> ReportService {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override operator fun invoke(): ReportService =
        activity.getKoinScope().get<ReportService>(qualifier, parameters)

}
