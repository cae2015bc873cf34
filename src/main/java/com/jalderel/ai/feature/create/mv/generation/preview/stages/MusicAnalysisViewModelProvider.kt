/*
 * Looks up the MvAgentGenerationViewModel through Koin inside the ViewModelStore that
 * ownerProducer returns, so screens handing in the same owner reuse one instance.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
internal fun MusicAnalysisFragment.MusicAnalysisViewModelProvider(
  ownerProducer: () -> ViewModelStoreOwner,
): MvAgentGenerationViewModel {
  // ownerProducer is invoked on every call and its result is not cached.
  val owner = ownerProducer()
  val viewModelStore: ViewModelStore = owner.viewModelStore
  // Extras come from the owner only when it is a ComponentActivity; otherwise this fragment's own
  // extras are used.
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
