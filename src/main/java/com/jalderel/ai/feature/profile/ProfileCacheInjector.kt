package com.jalderel.ai.feature.profile

import network.ProfileCache
import org.koin.android.ext.android.getKoinScope

class ProfileCacheInjector(
    private val fragment: ProfileFragment,
) : () -> ProfileCache {
    /**
     * Looks up a ProfileCache in the fragment's Koin scope on every call.
     */
    override fun invoke(): ProfileCache {
        return fragment.getKoinScope().get()
    }
}
