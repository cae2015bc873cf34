/*
 * Forwards each call to the given producer, exposing it as a Function0 that yields a
 * ViewModelStoreOwner.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) : Function0<ViewModelStoreOwner> {
  public override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
