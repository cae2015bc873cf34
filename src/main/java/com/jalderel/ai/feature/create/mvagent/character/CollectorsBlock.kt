/*
 * Launches session collection and preview-state collection as separate coroutines in the given
 * scope, so neither collector blocks the other.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun FastReferenceAssetPickerDialogFragment.collectBlock(view: View, scope: CoroutineScope) {
    scope.launch {
        collectSessions()
    }
    scope.launch {
        collectPreviewState(view)
    }
}
