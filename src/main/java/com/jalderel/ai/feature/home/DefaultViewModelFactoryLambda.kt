/*
 * Supplies the ViewModelProvider.Factory for a lazily resolved view-model owner. It uses the
 * owner's default factory when the owner provides one, and otherwise the fragment's own default
 * factory.
 */
package com.jalderel.ai.feature.home

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class DefaultViewModelFactoryLambda(private val fragment: HomeFragment, private val ownerByFragmentViewModels: Lazy<ViewModelStoreOwner>) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading value resolves the Lazy on the first call, and later calls reuse the same owner.
        var owner = this.ownerByFragmentViewModels.value
        var delegateFactory = if (owner is HasDefaultViewModelProviderFactory) owner as HasDefaultViewModelProviderFactory else null
        var fragmentFactory = (if (delegateFactory != null) delegateFactory.defaultViewModelProviderFactory else null) ?: this.fragment.defaultViewModelProviderFactory
        return fragmentFactory
    }

}
