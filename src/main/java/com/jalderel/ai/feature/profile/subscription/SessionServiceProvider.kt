/*
 * Resolves the session service from the activity's Koin scope on each call, not at construction.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope

/**
 * 從 activity 的 Koin scope（[getKoinScope]）取得 [SessionService]。
 */
internal class SessionServiceProvider(
    private val activity: SubscriptionActivity,
) : () -> SessionService {
    override operator fun invoke(): SessionService = activity.getKoinScope().get()
}
