/*
 * Supplies CreationExtras for creating a ViewModel from a lazily resolved owner. It uses the
 * owner's default extras when the owner implements HasDefaultViewModelProviderFactory, and
 * CreationExtras.Empty otherwise.
 */
package com.jalderel.ai.feature.discover

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner

internal class CreationExtrasProducer(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> androidx.lifecycle.viewmodel.CreationExtras {
    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras {
        val extrasProducer: (() -> androidx.lifecycle.viewmodel.CreationExtras)? = null
        // Reading owner.value resolves the lazy owner on the first call. The safe cast lets an
        // owner without default extras fall through to Empty instead of throwing.
        return extrasProducer?.invoke() ?: (owner.value as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelCreationExtras
            ?: androidx.lifecycle.viewmodel.CreationExtras.Empty
    }
}
