package com.jalderel.ai

import com.jalderel.ai.util.session.ProfileSyncer
import org.koin.android.ext.android.getKoinScope

// Lazy Koin lookup of ProfileSyncer from the application's scope.
class SessionManagerProvider(private val application: JalderelApplication) : Function0<ProfileSyncer> {
    /**
     * Resolved through Koin on each invoke; this provider holds no instance.
     */
    override fun invoke(): ProfileSyncer = application.getKoinScope().get<ProfileSyncer>()
}
