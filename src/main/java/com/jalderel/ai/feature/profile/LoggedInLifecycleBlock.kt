/*
 * Sends each login-state value from the session service to a LoginStateCollector, collecting only
 * while the fragment's view is STARTED.
 */
package com.jalderel.ai.feature.profile

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun ProfileFragment.collectLoggedInWhenStarted() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        sessionService.isLoggedInFlow.collect(LoginStateCollector(this@collectLoggedInWhenStarted))
    }
}
