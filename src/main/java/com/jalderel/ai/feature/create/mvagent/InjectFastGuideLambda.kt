/*
 * Resolves FastGuideService from the activity's Koin scope on every invoke, so it can be passed
 * anywhere a provider function is expected.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.guide.FastGuideService
import org.koin.android.ext.android.getKoinScope

class InjectFastGuideLambda(
    private val activity: MvAgentActivity,
) : Function0<FastGuideService> {
    override fun invoke(): FastGuideService = activity.getKoinScope().get<FastGuideService>()
}
