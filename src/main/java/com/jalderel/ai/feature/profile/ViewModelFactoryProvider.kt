/*
 * Picks the ViewModel factory on demand: the owner's default factory if it has one, otherwise the
 * profile fragment's own default factory.
 */
package com.jalderel.ai.feature.profile

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

class ViewModelFactoryProvider(
    fragment: ProfileFragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {
    /**
     * Kept as a plain Fragment, since only its default factory is read as the fallback.
     */
    private val fragment: Fragment = fragment

    override fun invoke(): ViewModelProvider.Factory =
        (ownerDelegate.value as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
