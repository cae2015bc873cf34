/*
 * Collects store side effects only while the fragment's view is at least STARTED, restarting on
 * each return.
 */
package com.jalderel.ai.ui.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun MviFragment<*, *>.`ViewLifecycleCollector`() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        `SideEffectsCollector`()
    }
}
