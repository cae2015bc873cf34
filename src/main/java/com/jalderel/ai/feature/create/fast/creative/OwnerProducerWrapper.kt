/*
 * Invokes the FragmentProducer so the fragment itself acts as the ViewModelStoreOwner.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProducerWrapper(private val ownerProducer: FragmentProducer) : Function0<ViewModelStoreOwner> {
  public override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
