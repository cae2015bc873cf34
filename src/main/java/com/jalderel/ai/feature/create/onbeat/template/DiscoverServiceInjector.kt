/*
 * Function object that resolves DiscoverService from the activity's Koin scope on each call, with
 * no qualifier and no parameters.
 */
package com.jalderel.ai.feature.create.onbeat.template

import com.jalderel.ai.spec.discover.DiscoverService
import org.koin.android.ext.android.getKoinScope

internal class DiscoverServiceInjector(
    private val activity: OnbeatTemplateActivity,
) : () -> DiscoverService {
    override fun invoke(): DiscoverService = activity.getKoinScope().get(
        DiscoverService::class,
        null,
        null,
    )
}
