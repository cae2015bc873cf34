/*
 * Ties state collection to the fragment's view lifecycle: it starts at STARTED, is cancelled below
 * it, and restarts with a fresh HomeStateCollector2.
 */
package com.jalderel.ai.feature.home

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class HomeStateLaunchCollector(private val fragment: HomeFragment) {

    suspend fun collect() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            HomeStateCollector2(fragment = fragment).collectState()
        }
    }
}
