/*
 * Each time the references view reaches STARTED, builds a ReferencesFlowCollector around the
 * adapter; leaving STARTED cancels that run.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.quadavik.ui.ReferenceCardAdapter

internal suspend fun ReferencesFragment.collectReferenceList(adapter: ReferenceCardAdapter) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        ReferencesFlowCollector(adapter)
    }
}
