/*
 * Returns the ViewModelStore of the lazily resolved owner. The owner is resolved on the first
 * invoke.
 */
package com.jalderel.ai.feature.discover

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = owner.value.viewModelStore
}
