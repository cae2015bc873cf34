/*
 * Resolves DiscoverService from the activity's Koin scope on every invoke, so it can be passed
 * anywhere a provider function is expected.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.discover.DiscoverService
import org.koin.android.ext.android.getKoinScope

class InjectDiscoverServiceLambda(
    private val activity: MvAgentActivity,
) : Function0<DiscoverService> {
    override fun invoke(): DiscoverService = activity.getKoinScope().get<DiscoverService>()
}
