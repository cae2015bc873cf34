package com.jalderel.ai

import com.jalderel.ai.spec.discover.DiscoverService
import org.koin.android.ext.android.getKoinScope

// Lazy Koin lookup of DiscoverService from the application's scope.
class DiscoverServiceProvider(private val application: JalderelApplication) : Function0<DiscoverService> {
    /**
     * Resolved through Koin on each invoke; this provider holds no instance.
     */
    override fun invoke(): DiscoverService = application.getKoinScope().get<DiscoverService>()
}
