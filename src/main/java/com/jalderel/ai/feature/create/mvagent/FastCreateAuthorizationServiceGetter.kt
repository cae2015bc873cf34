/*
 * Resolves FastCreateAuthorizationService from the activity's Koin scope on every invocation and
 * hands it back untyped as Any?.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import org.koin.android.ext.android.getKoinScope

internal class FastCreateAuthorizationServiceGetter(private val activity: MvAgentActivity) : () -> Any? {

    override fun invoke(): Any? = activity.getKoinScope().get(FastCreateAuthorizationService::class)
}
