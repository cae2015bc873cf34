/*
 * Resolves SessionService from the pricing activity's Koin scope on every invoke call, as a
 * zero-argument function.
 */
package com.jalderel.ai.feature.profile.pricing

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope

class SessionServiceProvider(private val activity: PricingDetailActivity) : Function0<SessionService> {
    override fun invoke(): SessionService = activity.getKoinScope().get<SessionService>()
}
