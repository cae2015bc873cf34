/*
 * repeatOnLifecycle starts collectBlock each time the view lifecycle reaches STARTED and cancels
 * it when the lifecycle drops below STARTED.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun FastReferenceAssetPickerDialogFragment.collectLifecycle(view: View) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectBlock(view, this)
    }
}
