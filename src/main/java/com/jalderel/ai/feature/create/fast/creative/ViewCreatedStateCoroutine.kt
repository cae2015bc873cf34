/*
 * Collects options only while the fragment's view is at least STARTED, cancelling on stop and
 * restarting on the next start.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun FastCreativeListSheetDialogFragment.viewCreatedState() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectOptions()
    }
}
