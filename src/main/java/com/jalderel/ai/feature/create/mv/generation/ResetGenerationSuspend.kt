package com.jalderel.ai.feature.create.mv.generation

/**
 * Generation flags always reset, but indicators are removed only while the stream is live and not
 * stopped.
 */
fun MvAgentGenerationViewModel.resetGenerationSuspend() {
    isGenerating = false
    _isAwaitingResult.value = false
    // Don't remove wave when stream has ended — it already disappeared correctly.
    if (!hasStreamEnded && !stopRequested) {
        removeWaveIndicator()
        removeLoadingItems()
    }
}
