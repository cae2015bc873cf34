package com.jalderel.ai.feature.create

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the result of [ownerProducer] as a [ViewModelStoreOwner].
 */
class FragmentOwnerProducer(
    private val ownerProducer: FragmentSelfProducer,
) : () -> ViewModelStoreOwner {
    /**
     * Throws ClassCastException if the produced object is not a ViewModelStoreOwner.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
