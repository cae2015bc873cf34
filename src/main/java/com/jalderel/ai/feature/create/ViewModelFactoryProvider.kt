/*
 * Supplies a ViewModelProvider.Factory through a function type, so the choice is deferred until a
 * ViewModel is first requested.
 */
package com.jalderel.ai.feature.create

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

class ViewModelFactoryProvider(
    private val fragment: CreateHomeFragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    /**
     * Reading owner.value here creates the lazy owner only once a factory is actually needed.
     */
    override fun invoke(): ViewModelProvider.Factory {
        // 沿用宿主默认 ViewModel 工厂，否则使用 Fragment 的默认工厂。
        return (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
