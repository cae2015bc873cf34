/*
 * Supplies CreationExtras from the lazily resolved owner: its default extras when it has a default
 * view model factory, otherwise the empty extras.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasProducer(
  private val owner: Lazy<ViewModelStoreOwner>,
) : Function0<CreationExtras> {
  /**
   * Never assigned, so invoke always falls through to the owner.
   */
  private val extrasProducer: Function0<CreationExtras>? = null

  public override fun invoke(): CreationExtras {
      extrasProducer?.invoke()?.let { return it }
      // Reading value resolves the lazy owner here, when the extras are first requested.
      val ownerVal = owner.value
      return if (ownerVal is HasDefaultViewModelProviderFactory) {
          ownerVal.defaultViewModelCreationExtras
      } else {
          CreationExtras.Empty
      }
  }
}
