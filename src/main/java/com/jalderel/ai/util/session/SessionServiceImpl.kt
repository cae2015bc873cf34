/*
 * Keeps the current session in a state flow seeded from stored preferences and writes each change
 * both to those preferences and to the flow. On construction it reads the access token, credits
 * and premium flag. Derived flows for logged-in state, credits and premium status are built over
 * the state flow. Setters persist with apply and then replace the state with a copy. Collectors
 * therefore see the new value at once, while the disk write may still be pending.
 */
package com.jalderel.ai.util.session

import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.session.Session
import com.jalderel.ai.spec.session.SessionService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import app.auth.AuthRequestSigner

class SessionServiceImpl(private val userSessionRepository: AuthRequestSigner) : SessionService {
    private val sessionState: MutableStateFlow<Session>

    override val currentSession: StateFlow<Session>
    override val isLoggedInFlow: Flow<Boolean>
    override val creditsFlow: Flow<Int?>
    override val isPremiumFlow: Flow<Boolean>

    init {
        val prefs = userSessionRepository.tokenProvider.getPreferences()
        val token = prefs.getString("access_token", null)
        // The contains check keeps "never stored" apart from zero: a missing key gives null, while
        // a stored 0 gives 0.
        val credits = if (prefs.contains("credits")) prefs.getInt("credits", 0) else null
        val isPremium = prefs.getBoolean("is_premium", false)

        sessionState = MutableStateFlow(Session(accessToken = token, user = null, credits = credits, isPremium = isPremium))
        currentSession = sessionState.asStateFlow()

        // distinctUntilChanged suppresses repeats, so an update that leaves this value the same
        // emits nothing downstream.
        isLoggedInFlow = (SessionFlowCollector(currentSession, 0) as Flow<Boolean>).distinctUntilChanged()
        creditsFlow = (SessionFlowCollector(currentSession, 1) as Flow<Int?>).distinctUntilChanged()
        isPremiumFlow = (SessionFlowCollector(currentSession, 2) as Flow<Boolean>).distinctUntilChanged()
    }

    override fun getAccessTokenSync(): String? {
        return sessionState.value.accessToken
    }

    override fun clearSession() {
        // Each key is cleared on the token provider, and then the in-memory state is reset. The
        // user field is kept, because copy leaves it untouched.
        with(userSessionRepository.tokenProvider) {
            clear("access_token")
            clear("credits")
            clear("is_premium")
        }
        sessionState.value = sessionState.value.copy(
            accessToken = null,
            credits = null,
            isPremium = false
        )
    }

    override fun setAccessToken(token: String) {
        userSessionRepository.tokenProvider
            .getPreferences()
            .edit()
            .putString("access_token", token)
            .apply()
        sessionState.value = sessionState.value.copy(accessToken = token)
    }

    override fun setCredits(credits: Int) {
        userSessionRepository.tokenProvider
            .getPreferences()
            .edit()
            .putInt("credits", credits)
            .apply()
        sessionState.value = sessionState.value.copy(credits = credits)
    }

    override fun setMembership(isPremium: Boolean) {
        userSessionRepository.tokenProvider
            .getPreferences()
            .edit()
            .putBoolean("is_premium", isPremium)
            .apply()
        sessionState.value = sessionState.value.copy(isPremium = isPremium)
    }

    /**
     * User info is held only in memory and is not persisted, so after a restart it starts as null
     * from init.
     */
    override fun setUserInfo(info: UserInfo?) {
        sessionState.value = sessionState.value.copy(user = info)
    }
}
