/*
 * Supplies CreationExtras for a view model from the lazily resolved owner: its default extras when
 * it has a default factory, otherwise the empty extras.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class FragmentCreationExtrasProducer(
  val owner: kotlin.Lazy<ViewModelStoreOwner>,
) : Function0<CreationExtras> {
  /**
   * Always null here, so invoke always falls through to the owner's extras.
   */
  private val productionExt: Function0<CreationExtras>? = null

  public override operator fun invoke(): CreationExtras {
      productionExt?.invoke()?.let { return it }
      return (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
  }
}
