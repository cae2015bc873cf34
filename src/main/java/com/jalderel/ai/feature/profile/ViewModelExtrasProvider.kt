/*
 * Supplies CreationExtras on demand, resolving the store owner only when invoked and using its
 * default extras when that owner offers them.
 */
package com.jalderel.ai.feature.profile

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

class ViewModelExtrasProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    // No explicit extras producer is supplied; falls back to the owner's defaults.
    private val extrasProducer: (() -> CreationExtras)? = null

    override fun invoke(): CreationExtras {
        extrasProducer?.invoke()?.let { return it }
        // Reading the Lazy here is what first resolves the owner; an owner without a default
        // factory yields empty extras instead.
        return when (val owner = ownerDelegate.value) {
            is HasDefaultViewModelProviderFactory -> owner.defaultViewModelCreationExtras
            else -> CreationExtras.Empty
        }
    }
}
