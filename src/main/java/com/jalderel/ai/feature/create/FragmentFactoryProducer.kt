package com.jalderel.ai.feature.create

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Default [ViewModelProvider.Factory] of the owner in [ownerDelegate], falling
 * back to the fragment's own default factory.
 */
class FragmentFactoryProducer(
    private val fragment: CreateHomeFragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value
        // When the owner lacks a default factory, the fragment's default factory is used, so a
        // factory is always returned.
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
