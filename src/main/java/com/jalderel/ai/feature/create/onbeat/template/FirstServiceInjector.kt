/*
 * Function object that resolves DefaultClock from the activity's Koin scope, with no qualifier and
 * no parameters.
 */
package com.jalderel.ai.feature.create.onbeat.template

import clock.DefaultClock
import org.koin.android.ext.android.getKoinScope

private class FirstServiceInjector(
    private val activity: OnbeatTemplateActivity,
) : () -> DefaultClock {
    override fun invoke(): DefaultClock = activity.getKoinScope().get(
        DefaultClock::class,
        null,
        null,
    )
}
