package com.jalderel.ai.feature.inbox

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Collects `store.commands` while the fragment's view lifecycle is at least STARTED.
 */
class LifecycleCollectorLambda(private val fragment: InboxFragment) {
    suspend operator fun invoke() {
        // Collection is cancelled when the view drops below STARTED and restarted each time it
        // reaches STARTED again.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            CommandCollectionLambda(fragment).invoke()
        }
    }
}
