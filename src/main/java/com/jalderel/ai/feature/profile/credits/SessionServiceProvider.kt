/*
 * Looks up the session service in the top-up activity's Koin scope each time this function is
 * invoked.
 */
package com.jalderel.ai.feature.profile.credits

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope

class SessionServiceProvider(private val activity: CreditTopUpActivity) :
    () -> SessionService {
    override fun invoke(): SessionService = activity.getKoinScope().get<SessionService>()
}
