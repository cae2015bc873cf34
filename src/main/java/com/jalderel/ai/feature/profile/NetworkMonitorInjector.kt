package com.jalderel.ai.feature.profile

import network.NetworkMonitor
import org.koin.android.ext.android.getKoinScope

class NetworkMonitorInjector(
    private val fragment: ProfileFragment,
) : () -> NetworkMonitor {
    /**
     * Looks up a NetworkMonitor in the fragment's Koin scope on every call.
     */
    override fun invoke(): NetworkMonitor {
        return fragment.getKoinScope().get()
    }
}
