/*
 * Resolves the DiscoverService from the Koin scope that belongs to the given DiscoverFragment.
 */
package com.jalderel.ai.feature.discover

import com.jalderel.ai.spec.discover.DiscoverService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

/**
 * DI: 通过 Koin Android 扩展从 Fragment 的作用域获取 DiscoverService
 */
@OptIn(KoinInternalApi::class)
internal class DiscoverServiceProvider(
    private val fragment: DiscoverFragment
) : () -> DiscoverService {
    /**
     * Nothing is stored here, so each call asks the fragment's scope again, with no qualifier and
     * no parameters.
     */
    override fun invoke(): DiscoverService =
        fragment.getKoinScope().get<DiscoverService>(
            qualifier = null,
            parameters = null
        )
}
