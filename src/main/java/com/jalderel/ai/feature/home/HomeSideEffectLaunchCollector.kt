/*
 * Runs side-effect collection only while the fragment's view lifecycle is at least STARTED: it is
 * cancelled below STARTED and restarted on each return.
 */
package com.jalderel.ai.feature.home

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class HomeSideEffectLaunchCollector(
    private val fragment: HomeFragment,
) {

    suspend fun collect() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            HomeSideEffectCollector(fragment = fragment).collectSideEffects()
        }
    }
}
