/*
 * Runs a preview collector tied to the fragment's view lifecycle, building a fresh
 * FastFinalPreviewCollector on each pass into STARTED.
 */
package com.jalderel.ai.feature.create.fast.final_

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class StartedLifecycleCollector(
    private val fragment: FastFinalPreviewFragment
) {
    
    /**
     * 在 `viewLifecycleOwner` 至少處於 STARTED 時收集預覽狀態，
     * 離開 STARTED 後停止收集，再次進入時重新開始。
     */
    internal suspend operator fun invoke() {
        // This suspends until the view lifecycle is destroyed, and it needs the fragment's view to
        // exist when invoke is called.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // A new collector is created on every restart, so no collector state carries over
            // between start and stop cycles.
            FastFinalPreviewCollector(fragment).collect()
        }
    }

}
