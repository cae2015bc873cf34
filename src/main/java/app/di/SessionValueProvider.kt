/*
 * Builds lambdas that resolve SessionService from the scope on every call, yielding the current
 * access token or user id, or null when there is no user.
 */
package app.di

import com.jalderel.ai.spec.session.SessionService
import org.koin.core.scope.Scope

internal fun sessionAccessTokenProvider(scope: Scope): () -> String? {
    return {
        scope.get<SessionService>().getAccessTokenSync()
    }
}

internal fun sessionUserIdProvider(scope: Scope): () -> String? {
    return {
        scope.get<SessionService>().currentSession.value.user?.userId
    }
}
