/*
 * Returns the view-model store of the lazily resolved owner, resolving the Lazy on the first
 * invocation.
 */
package com.jalderel.ai.feature.home

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreLambda(private val ownerByFragmentViewModels: Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return this.ownerByFragmentViewModels.value.viewModelStore
    }
}
