/*
 * Supplies view model creation extras from the lazily resolved owner: the owner's own defaults
 * when it provides them, otherwise CreationExtras.Empty.
 */
package com.jalderel.ai.feature.create

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * CreationExtras for the host [ownerDelegate] viewModelStoreOwner.
 */
class OwnerCreationExtrasProducer(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Reading value resolves the Lazy owner on the first invoke, not when this object is
        // built.
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
