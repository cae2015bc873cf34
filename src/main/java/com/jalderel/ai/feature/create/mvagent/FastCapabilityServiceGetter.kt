/*
 * Resolves FastCapabilityService from the activity's Koin scope on every invocation and returns it
 * untyped as Any?.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.capability.FastCapabilityService
import org.koin.android.ext.android.getKoinScope

internal class FastCapabilityServiceGetter(private val activity: MvAgentActivity) : () -> Any? {

    override fun invoke(): Any? = activity.getKoinScope().get(FastCapabilityService::class)
}
