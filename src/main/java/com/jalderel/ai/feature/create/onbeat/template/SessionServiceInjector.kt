/*
 * Function object that resolves SessionService from the activity's Koin scope on each call, with
 * no qualifier and no parameters.
 */
package com.jalderel.ai.feature.create.onbeat.template

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope

internal class SessionServiceInjector(
    private val activity: OnbeatTemplateActivity,
) : () -> SessionService {
    override fun invoke(): SessionService = activity.getKoinScope().get(
        SessionService::class,
        null,
        null,
    )
}
