/*
 * Looks up FastAnalyticsService in the fragment's Koin scope on each invoke, so the provider
 * itself never holds an instance.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import org.koin.android.ext.android.getKoinScope

internal class AnalyticsServiceProvider(
    private val fragment: FastFinalPreviewFragment
) : () -> FastAnalyticsService {

    override fun invoke(): FastAnalyticsService {
        return fragment.getKoinScope().get<FastAnalyticsService>()
    }

}
