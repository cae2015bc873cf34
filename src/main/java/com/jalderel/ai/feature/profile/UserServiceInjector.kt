/*
 * Asks the fragment's Koin scope for a UserService on each invocation and returns whatever
 * instance Koin supplies.
 */
package com.jalderel.ai.feature.profile

import com.jalderel.ai.spec.user.UserService
import org.koin.android.ext.android.getKoinScope

class UserServiceInjector(
    private val fragment: ProfileFragment,
) : () -> UserService {
    override fun invoke(): UserService {
        return fragment.getKoinScope().get()
    }
}
