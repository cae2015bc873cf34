package com.jalderel.ai.feature.create

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the [ViewModelStore] of the owner held by [ownerDelegate].
 */
class LazyOwnerViewModelStoreGetter(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    /**
     * The owner is resolved lazily, on the first store request rather than at construction.
     */
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
