/*
 * Collects the session service's current session into a kind-0 CarouselFlowCollector while the
 * fragment's view lifecycle is at least STARTED, cancelling on stop and restarting on each start.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class CarouselSessionLifecycleLambda(private val fragment: FastCreativeCarouselDialogFragment) {
    suspend operator fun invoke() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.sessionService.currentSession.collect(CarouselFlowCollector(fragment, 0))
        }
    }
}
