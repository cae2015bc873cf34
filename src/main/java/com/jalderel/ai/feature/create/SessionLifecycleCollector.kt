/*
 * Streams the session service's current session into a CreateHomeSessionCollector while this
 * fragment's view is started.
 */
package com.jalderel.ai.feature.create

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.spec.session.SessionService

internal suspend fun CreateHomeFragment.collectSession() {
    // Collection restarts each time the view comes back to STARTED.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        (sessionLazy.value as SessionService).currentSession.collect(
            CreateHomeSessionCollector(this@collectSession),
        )
    }
}
