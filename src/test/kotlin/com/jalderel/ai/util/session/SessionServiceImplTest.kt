/*
 * Checks that SessionServiceImpl keeps token, credits and membership in storage that a new
 * instance reads back, and what clearSession removes. Each service is built over the same
 * AuthTokenProvider, so a second instance sees what the first stored.
 */
package com.jalderel.ai.util.session

import app.auth.AuthRequestSigner
import app.auth.AuthTokenProvider
import com.jalderel.ai.spec.auth.UserInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionServiceImplTest {
    private val tokens = AuthTokenProvider(RuntimeEnvironment.getApplication())

    private fun newService() = SessionServiceImpl(AuthRequestSigner(tokens))

    @Test
    fun storedValuesSurviveANewSessionAndNeverStoredCreditsStayUnknown() = runBlocking {
        // A fresh service reports credits as null, not 0, and is not logged in.
        val first = newService()
        assertNull(first.creditsFlow.first())
        assertFalse(first.isLoggedInFlow.first())

        first.setAccessToken("token-1")
        // Storing 0 is what lets the second instance tell known zero credits apart from never
        // stored.
        first.setCredits(0)
        first.setMembership(true)

        // A second instance reads the token, credits and membership back; having a token makes it
        // logged in.
        val second = newService()
        assertEquals("token-1", second.getAccessTokenSync())
        assertEquals(0, second.creditsFlow.first())
        assertTrue(second.isPremiumFlow.first())
        assertTrue(second.isLoggedInFlow.first())
    }

    @Test
    fun clearingTheSessionSignsOutButKeepsTheUser() = runBlocking {
        val service = newService()
        val user = UserInfo("u1", "Ann", null, null)
        service.setAccessToken("token-2")
        service.setUserInfo(user)
        // Clearing removes the token and credits but leaves the user info in currentSession.
        service.clearSession()

        assertNull(service.getAccessTokenSync())
        assertEquals(user, service.currentSession.value.user)
        assertFalse(service.isLoggedInFlow.first())
        assertNull(service.creditsFlow.first())
        // A new instance also finds no token, so the removal reached storage and not just memory.
        assertNull(newService().getAccessTokenSync())
    }
}
