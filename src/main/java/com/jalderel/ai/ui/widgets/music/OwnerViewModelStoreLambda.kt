/*
 * Returns the lazy owner's ViewModelStore, deferring creation of the owner until a store is
 * actually requested.
 */
package com.jalderel.ai.ui.widgets.music

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/** ViewModel 委托的 ViewModelStore 取值：从懒加载的 owner 取其 ViewModelStore。 */
internal class OwnerViewModelStoreLambda(
    private val ownerLazy: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerLazy.value.viewModelStore
}
