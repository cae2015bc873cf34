/*
 * Simulates sign-in for development and tests. Login waits, can be made to fail, then stores a
 * fixed token and user in the shared SessionService. Logout and account deletion clear that
 * session. currentUser wraps the session flow in MockUserFlow, so the emitted user follows the
 * session state.
 */
package com.jalderel.ai.adapter.auth.mock

import com.jalderel.ai.spec.auth.AuthProvider
import com.jalderel.ai.spec.auth.AuthService
import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.session.SessionService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow

/**
 * Mock implementation of AuthService for development and testing.
 *
 * Stores the mock session through SessionService.
 * Login waits [mockLoginDelay] milliseconds and fails when [mockLoginShouldFail] is set.
 * Mock user: id="mock_user_001", name="Mock User".
 *
 * @param sessionService shared session state manager
 */
class MockAuthAdapter(
    private val sessionService: SessionService
) : AuthService {

    /**
     * Both fields are read again on every login call, so a test can switch between success and
     * failure between calls.
     */
    var mockLoginShouldFail: Boolean = false
    var mockLoginDelay: Long = 1000

    override fun currentUser(): Flow<UserInfo?> {
        return MockUserFlow(sessionService.currentSession)
    }

    override suspend fun login(provider: AuthProvider): Result<UserInfo> {
        // The wait comes before the failure check, so a failing login also takes mockLoginDelay
        // milliseconds. A value of zero or less skips the wait.
        delay(mockLoginDelay)
        if (mockLoginShouldFail) {
            return Result.failure(Exception("Mock login failed"))
        }
        val user = UserInfo(
            userId = "mock_user_001",
            displayName = "Mock User",
            email = "mock@mock.example",
            avatarUrl = "https://picsum.photos/seed/mock_user_001/200/200"
        )
        sessionService.setAccessToken("mock_token_001")
        sessionService.setUserInfo(user)
        return Result.success(user)
    }

    override suspend fun logout(): Result<Unit> {
        sessionService.clearSession()
        sessionService.setUserInfo(null)
        return Result.success(Unit)
    }

    /**
     * Does the same as logout: only the local session and user are cleared.
     */
    override suspend fun deleteAccount(): Result<Unit> {
        sessionService.clearSession()
        sessionService.setUserInfo(null)
        return Result.success(Unit)
    }

    override fun providers(): List<AuthProvider> {
        return listOf(AuthProvider.Email, AuthProvider.Google(""))
    }
}
