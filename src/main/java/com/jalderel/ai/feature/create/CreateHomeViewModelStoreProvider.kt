package com.jalderel.ai.feature.create

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

/** Supplies the view model store of the lazily resolved owner. */
internal class CreateHomeViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    /**
     * The owner is resolved on the first call, not when this provider is built.
     */
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
