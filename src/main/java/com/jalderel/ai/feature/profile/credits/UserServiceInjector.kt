/*
 * Looks up UserService in the activity's Koin scope on each call, with no qualifier and no
 * parameters.
 */
package com.jalderel.ai.feature.profile.credits

import android.content.ComponentCallbacks
import com.jalderel.ai.spec.user.UserService
import org.koin.android.ext.android.getKoinScope

class UserServiceInjector(private val origin: CreditHistoryActivity) : Function0<UserService> {
    override fun invoke(): UserService {
        val scope = (origin as ComponentCallbacks).getKoinScope()
        return scope.get<UserService>(null, null)
    }
}
