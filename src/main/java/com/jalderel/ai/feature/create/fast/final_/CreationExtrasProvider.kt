/*
 * Supplies CreationExtras for building ViewModels from an owner that is resolved lazily.
 */
package com.jalderel.ai.feature.create.fast.final_

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    private val extrasProducer: (() -> CreationExtras)? = null

    /**
     * Uses the owner's default extras when it implements HasDefaultViewModelProviderFactory,
     * otherwise CreationExtras.Empty; reading owner.value here initializes the Lazy.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}
