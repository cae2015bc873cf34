/*
 * Returns the owner's ViewModelStore, reading the Lazy only on invoke so the owner is resolved on
 * first use.
 */
package com.jalderel.ai.feature.create.fast.final_

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = owner.value.viewModelStore
}
