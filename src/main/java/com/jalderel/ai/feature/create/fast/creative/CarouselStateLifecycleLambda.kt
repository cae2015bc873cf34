/*
 * Collects the view model's picker state into a kind-1 CarouselFlowCollector while the view
 * lifecycle is at least STARTED, restarting collection after each stop.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class CarouselStateLifecycleLambda(private val fragment: FastCreativeCarouselDialogFragment) {
    suspend operator fun invoke() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.viewModel.state.collect(CarouselFlowCollector(fragment, 1))
        }
    }
}
