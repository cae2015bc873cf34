/*
 * Immutable snapshot of login state; logged in depends only on a non-null token, not on user or
 * credits.
 */
package com.jalderel.ai.spec.session

import com.jalderel.ai.spec.auth.UserInfo

data class Session(
    val accessToken: String? = null,
    val user: UserInfo? = null,
    val credits: Int? = null,
    val isPremium: Boolean = false
) {
    val isLoggedIn: Boolean get() = accessToken != null
}
