/*
 * Contract for an observable current Session, updated field by field through setters and also
 * exposed as narrower flows for login, membership and credits.
 */
package com.jalderel.ai.spec.session

import com.jalderel.ai.spec.auth.UserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface SessionService {
    val currentSession: StateFlow<Session>
    val isLoggedInFlow: Flow<Boolean>
    val isPremiumFlow: Flow<Boolean>
    val creditsFlow: Flow<Int?>
    fun setAccessToken(token: String)
    /**
     * Not a suspend function, so it can be called outside a coroutine.
     */
    fun getAccessTokenSync(): String?
    fun setUserInfo(user: UserInfo?)
    fun setCredits(value: Int)
    fun setMembership(isPremium: Boolean)
    fun clearSession()
}
