/*
 * Supplies CreationExtras for a lazily resolved ViewModelStoreOwner. A producer's result takes
 * priority when present. Otherwise the owner's default extras are used if it implements
 * HasDefaultViewModelProviderFactory, and CreationExtras.Empty if not.
 */
package com.jalderel.ai.ui.widgets.music

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/** ViewModel 委托的 CreationExtras 取值：没有 extrasProducer 时取 owner 的默认 extras，否则为空。 */
internal class OwnerCreationExtrasLambda(
    private val ownerLazy: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    private val extrasProducer: (() -> CreationExtras)? = null

    override fun invoke(): CreationExtras {
        val layoutRes = extrasProducer?.invoke()
        if (layoutRes != null) return layoutRes
        // The owner is resolved only at this point, so invoking this is what triggers the lazy
        // owner.
        val owner = ownerLazy.value
        val hasDefaults = owner as? HasDefaultViewModelProviderFactory
        return hasDefaults?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
