/*
 * Resolves MvAgentGenerationViewModel through Koin in the supplied owner's ViewModelStore, so
 * every caller passing the same owner shares one instance.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

/**
 * The opt-in is needed because getKoinScope and resolveViewModel are marked as internal Koin API.
 */
@OptIn(KoinInternalApi::class)
internal fun CreativeBriefFragment.CreativeBriefViewModelProvider(
  ownerProducer: () -> ViewModelStoreOwner,
): MvAgentGenerationViewModel {
  val owner = ownerProducer()
  val viewModelStore: ViewModelStore = owner.viewModelStore
  // An owner that is not a ComponentActivity, such as a parent fragment, falls back to this
  // fragment's creation extras.
  val extras =
    (owner as? ComponentActivity)?.defaultViewModelCreationExtras
      ?: defaultViewModelCreationExtras
  val koinScope = getKoinScope()
  return resolveViewModel(
    MvAgentGenerationViewModel::class,
    viewModelStore = viewModelStore,
    extras = extras,
    scope = koinScope,
  )
}
