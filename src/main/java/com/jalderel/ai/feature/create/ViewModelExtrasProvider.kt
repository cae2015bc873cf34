/*
 * Produces CreationExtras for ViewModel creation as a function, so the lazy owner is resolved only
 * when extras are actually requested.
 */
package com.jalderel.ai.feature.create

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

class ViewModelExtrasProvider(
    private val owner: Lazy<ViewModelStoreOwner>,
    private val extrasProducer: (() -> CreationExtras)? = null
) : () -> CreationExtras {
    /**
     * Precedence is the caller's producer, then the owner's default extras if it implements
     * HasDefaultViewModelProviderFactory, else CreationExtras.Empty.
     */
    override fun invoke(): CreationExtras {
        // 从宿主获取至 CreationExtras，匹配默认 ViewModelProvider
        return extrasProducer?.invoke()
            ?: (owner.value as? HasDefaultViewModelProviderFactory)
                ?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
