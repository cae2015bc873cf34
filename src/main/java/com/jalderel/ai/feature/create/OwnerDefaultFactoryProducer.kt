package com.jalderel.ai.feature.create

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Default [ViewModelProvider.Factory] of the owner in [ownerDelegate], falling
 * back to the fragment's own default factory.
 */
class OwnerDefaultFactoryProducer(
    private val fragment: CreateHomeFragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value
        // Null when the owner has no default factory, which makes the fragment's own default
        // factory the fallback, so a factory is always returned.
        val f = (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
        return f ?: fragment.defaultViewModelProviderFactory
    }
}
