/*
 * Chooses the factory for creating the inbox ViewModel. It uses the owner's default factory when
 * the owner exposes one, and otherwise the fragment's own default factory. The owner is resolved
 * only when this is invoked.
 */
package com.jalderel.ai.feature.inbox

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * ViewModel factory：owner 有 default factory 則用之，否則用 fragment 之 default factory。
 */
class InboxViewModelFactoryProvider(
    private val fragment: InboxFragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The first access runs the lazy owner's initializer.
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelProviderFactory
        } else {
            fragment.defaultViewModelProviderFactory
        }
    }
}
