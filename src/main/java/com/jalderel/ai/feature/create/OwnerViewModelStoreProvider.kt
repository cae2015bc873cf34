package com.jalderel.ai.feature.create

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the ViewModelStore of the lazily held owner. The first invoke is what resolves that
 * owner.
 */
class OwnerViewModelStoreProvider(
  private val owner: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
  override fun invoke(): ViewModelStore {
    return owner.value.viewModelStore
  }
}
