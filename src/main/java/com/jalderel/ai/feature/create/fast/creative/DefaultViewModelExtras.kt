/*
 * Supplies CreationExtras on demand: the owner is resolved only when invoked, and extras come from
 * its default factory or are empty when it has none.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

class DefaultViewModelExtras(private val owner: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    private val extrasProducer: (() -> CreationExtras)? = null

    /**
     * Falls through each source in turn, so an owner without a default factory yields
     * CreationExtras.Empty rather than null.
     */
    override operator fun invoke(): CreationExtras =
        extrasProducer?.invoke()
            ?: (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
}
