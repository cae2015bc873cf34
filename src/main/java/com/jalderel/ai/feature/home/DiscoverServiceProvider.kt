/*
 * Resolves a DiscoverService from the fragment's Koin scope each time it is invoked, not once at
 * construction.
 */
package com.jalderel.ai.feature.home

import com.jalderel.ai.spec.discover.DiscoverService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class DiscoverServiceProvider(private val fragment: HomeFragment) : Function0<DiscoverService> {
    override fun invoke(): DiscoverService = fragment.getKoinScope().get()
}
