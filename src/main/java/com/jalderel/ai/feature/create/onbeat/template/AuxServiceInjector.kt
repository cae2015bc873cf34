/*
 * Function object that resolves the NavigatorHolder from the activity's Koin scope, with no
 * qualifier and no parameters.
 */
package com.jalderel.ai.feature.create.onbeat.template

import navigation.NavigatorHolder
import org.koin.android.ext.android.getKoinScope

internal class AuxServiceInjector(
    private val activity: OnbeatTemplateActivity,
) : () -> NavigatorHolder {
    override fun invoke(): NavigatorHolder = activity.getKoinScope().get(
        NavigatorHolder::class,
        null,
        null,
    )
}
