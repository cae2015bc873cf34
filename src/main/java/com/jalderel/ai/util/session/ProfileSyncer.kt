/*
 * Fetches the user profile and applies it to the session service, one refresh at a time, because
 * the mutex makes concurrent callers wait their turn. Failures from the fetch or from applying the
 * profile come back as a failed Result instead of being thrown. Cancellation is the exception and
 * is rethrown so it still propagates.
 */
package com.jalderel.ai.util.session

import app.di.MetadataDecoder
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.spec.user.UserService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ProfileSyncer(
    private val sessionService: SessionService,
    private val userService: UserService
) {
    private val mutex = Mutex()

    suspend fun refreshProfile(): Result<Unit> {
        return mutex.withLock {
            try {
                val profile = userService.getProfile().getOrThrow()
                MetadataDecoder.applyProfile(sessionService, profile)
                Result.success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
        }
    }
}
