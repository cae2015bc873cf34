/*
 * Returns the owner's view model store, resolving the lazy owner on first call and reusing it
 * afterwards.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class FragmentViewModelStoreGetter(val owner: kotlin.Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
  public override operator fun invoke(): ViewModelStore = owner.value.viewModelStore
}
