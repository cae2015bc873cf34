/*
 * Resolves a CreateViewModel from the fragment's Koin scope on each invoke, using no qualifier and
 * no parameters.
 */
package com.jalderel.ai.feature.create

import org.koin.android.ext.android.getKoinScope
import viewmodel.CreateViewModel

class FragmentKoinCreateViewModel(
  private val fragment: CreateHomeFragment,
) : () -> CreateViewModel {
  override fun invoke(): CreateViewModel {
    return fragment.getKoinScope().get(CreateViewModel::class, null, null)
  }
}
