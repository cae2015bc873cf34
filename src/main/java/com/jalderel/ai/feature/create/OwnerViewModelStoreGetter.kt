package com.jalderel.ai.feature.create

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the [ViewModelStore] of the owner held by [ownerDelegate].
 */
class OwnerViewModelStoreGetter(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    /**
     * Reading the lazy value here resolves the owner on the first store request, not when this
     * getter is built.
     */
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
