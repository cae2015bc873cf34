/*
 * Checks that ProfileSyncer copies a fetched UserProfile into a real SessionServiceImpl. Failed
 * fetches and thrown exceptions both come back as a failed Result and leave the session unchanged.
 * The profile comes from a UserService whose getProfile runs a supplied suspend lambda. The last
 * check shows that overlapping refreshProfile calls are run one after another.
 */
package com.jalderel.ai.util.session

import app.auth.AuthRequestSigner
import app.auth.AuthTokenProvider
import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.user.CreditFilter
import com.jalderel.ai.spec.user.CreditHistoryPage
import com.jalderel.ai.spec.user.UserProfile
import com.jalderel.ai.spec.user.UserService
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfileSyncerTest {
    /**
     * A real session object, so the checks read what ProfileSyncer actually wrote into
     * currentSession.
     */
    private val session = SessionServiceImpl(AuthRequestSigner(AuthTokenProvider(RuntimeEnvironment.getApplication())))

    /** Answers getProfile from [answer]; the other calls are not used by ProfileSyncer. */
    private class ProfileSource(val answer: suspend () -> Result<UserProfile>) : UserService {
        override suspend fun getProfile() = answer()
        override suspend fun updateNickname(nickname: String): Result<UserProfile> = error("unused")
        override suspend fun updateAvatar(avatarUrl: String): Result<UserProfile> = error("unused")
        override suspend fun getCredits(): Result<Int> = error("unused")
        override suspend fun getCreditHistory(filter: CreditFilter, startTime: Long?, endTime: Long?, page: Int, pageSize: Int): Result<CreditHistoryPage> = error("unused")
        override fun currentProfile(): Flow<UserProfile?> = error("unused")
        override suspend fun getWhichStripe(): Result<String> = error("unused")
    }

    private val profile = UserProfile("42", "Mia", "mia@example.com", "https://cdn.example/a.png", 120, null, isMember = true)

    @Test
    fun refreshWritesTheFetchedProfileIntoTheSession() = runBlocking {
        val result = ProfileSyncer(session, ProfileSource { Result.success(profile) }).refreshProfile()

        assertTrue(result.isSuccess)
        val current = session.currentSession.value
        // The session user holds the profile's id, name, email and avatar; its credits field gets
        // 120 and isMember sets isPremium.
        assertEquals(UserInfo("42", "Mia", "mia@example.com", "https://cdn.example/a.png"), current.user)
        assertEquals(120, current.credits)
        assertTrue(current.isPremium)
    }

    @Test
    fun aFailedOrThrowingFetchIsReturnedAsFailureAndLeavesTheSessionAlone() = runBlocking {
        val failed = ProfileSyncer(session, ProfileSource { Result.failure(IllegalStateException("401")) }).refreshProfile()
        assertEquals("401", failed.exceptionOrNull()?.message)

        // A thrown IOException is caught and returned as a failure carrying the same message, not
        // rethrown.
        val thrown = ProfileSyncer(session, ProfileSource { throw java.io.IOException("offline") }).refreshProfile()
        assertEquals("offline", thrown.exceptionOrNull()?.message)

        // After both failed refreshes the session still has no user.
        assertNull(session.currentSession.value.user)
    }

    @Test
    fun concurrentRefreshesRunOneAtATime() = runBlocking {
        // Every fetch suspends on release, so overlapping refreshes would both be inside
        // getProfile at once.
        val release = CompletableDeferred<Unit>()
        var running = 0
        var maxRunning = 0
        // runBlocking runs everything on one thread, so plain counters are enough to track how
        // many fetches are active.
        val syncer = ProfileSyncer(session, ProfileSource {
            running++
            maxRunning = maxOf(maxRunning, running)
            release.await()
            running--
            Result.success(profile)
        })
        val first = async { syncer.refreshProfile() }
        val second = async { syncer.refreshProfile() }
        // The yields give both coroutines a chance to reach getProfile before the fetch is
        // released.
        repeat(5) { yield() }
        release.complete(Unit)

        assertTrue(first.await().isSuccess && second.await().isSuccess)
        // A maximum of 1 shows the second refresh waited for the first to finish instead of
        // overlapping it.
        assertEquals(1, maxRunning)
    }
}
