/*
 * Puts off the user service lookup until the function is called, then resolves it by return type
 * from the activity's Koin scope.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.spec.user.UserService
import org.koin.android.ext.android.getKoinScope

/**
 * 從 activity 的 Koin scope（[getKoinScope]）取得 [UserService]。
 */
internal class UserServiceProvider(
    private val activity: SubscriptionActivity,
) : () -> UserService {
    override operator fun invoke(): UserService = activity.getKoinScope().get()
}
