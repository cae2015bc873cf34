/*
 * Supplies CreationExtras for a ViewModel lookup. The first invoke resolves the lazy owner, then
 * returns the owner's default extras if it implements HasDefaultViewModelProviderFactory, and
 * CreationExtras.Empty otherwise.
 */
package com.jalderel.ai.feature.create

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class OwnerCreationExtrasProvider(
  private val owner: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
  private val extrasProducer: (() -> CreationExtras?)? = null

  override fun invoke(): CreationExtras {
    extrasProducer?.invoke()?.let { return@invoke it }
    return owner.value.let { viewModelStoreOwner ->
      if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
      } else {
        CreationExtras.Empty
      }
    }
  }
}
