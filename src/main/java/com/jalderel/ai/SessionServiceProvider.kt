package com.jalderel.ai

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope

// Lazy Koin lookup of SessionService from the application's scope.
class SessionServiceProvider(private val application: JalderelApplication) : Function0<SessionService> {
    /**
     * Resolved through Koin on each invoke; this provider holds no instance.
     */
    override fun invoke(): SessionService = application.getKoinScope().get<SessionService>()
}
