package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

/**
 * Resolves the [MvAgentGenerationViewModel] through Koin in the ViewModelStore of the owner
 * returned by [ownerProducer]. Creation extras come from the owner when it is a
 * [ComponentActivity], otherwise from this fragment.
 */
@OptIn(KoinInternalApi::class)
internal fun VideoClipsFragment.VideoClipsViewModelProvider(
  ownerProducer: () -> ViewModelStoreOwner,
): MvAgentGenerationViewModel {
  val owner = ownerProducer()
  // The ViewModel is kept in the owner's store, so fragments using the same owner get the same
  // instance.
  val viewModelStore: ViewModelStore = owner.viewModelStore
  // Any owner that is not a ComponentActivity uses this fragment's default extras instead.
  val extras =
    (owner as? ComponentActivity)?.defaultViewModelCreationExtras
      ?: defaultViewModelCreationExtras
  // The Koin scope comes from this fragment, even when the store belongs to another owner.
  val koinScope = getKoinScope()
  return resolveViewModel(
    MvAgentGenerationViewModel::class,
    viewModelStore = viewModelStore,
    extras = extras,
    scope = koinScope,
  )
}
