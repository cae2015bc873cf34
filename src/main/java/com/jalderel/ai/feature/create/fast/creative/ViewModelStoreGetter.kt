/*
 * Returns the owner's view model store, resolving the lazy owner on the first call and reusing it
 * afterwards.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreGetter(private val owner: Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
  public override fun invoke(): ViewModelStore = owner.value.viewModelStore
}
