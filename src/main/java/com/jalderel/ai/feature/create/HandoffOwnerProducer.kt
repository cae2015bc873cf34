package com.jalderel.ai.feature.create

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the result of [ownerProducer] as the music-handoff [ViewModelStoreOwner].
 */
class HandoffOwnerProducer(
    private val ownerProducer: HandoffFragmentProducer,
) : () -> ViewModelStoreOwner {
    /**
     * Throws ClassCastException if the produced object is not a ViewModelStoreOwner.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
