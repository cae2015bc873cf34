package com.jalderel.ai.feature.create.onbeat.generation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

// Bridging helper for the Fragment-side wizard wiring.
//
// While the view is at least STARTED, collects the wizard stage index from the
// ViewModel state and hands each distinct value to the fragment.
internal suspend fun OnbeatPreviewHostFragment.repeatPreviewOnStarted() {
    // Suspends until the view is destroyed. Collection is cancelled below STARTED and restarted on
    // return, so duplicate stages are filtered only within one STARTED period.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.uiState
            .map { it.wizardStageIndex }
            .distinctUntilChanged()
            .collect { stage -> renderWizardStage(stage) }
    }
}
