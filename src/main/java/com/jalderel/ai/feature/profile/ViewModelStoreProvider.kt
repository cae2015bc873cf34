/*
 * Returns the owner's ViewModelStore; the lazy owner is resolved on the first call, not at
 * construction.
 */
package com.jalderel.ai.feature.profile

class ViewModelStoreProvider(
    private val ownerDelegate: Lazy<androidx.lifecycle.ViewModelStoreOwner>,
) : () -> androidx.lifecycle.ViewModelStore {
    override fun invoke(): androidx.lifecycle.ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
