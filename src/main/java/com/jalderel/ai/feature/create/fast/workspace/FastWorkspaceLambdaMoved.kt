package com.jalderel.ai.feature.create.fast.workspace

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.jalderel.ai.ui.widgets.music.MusicPickerFragment
import com.jalderel.ai.ui.widgets.music.MusicPickerCallback
import com.jalderel.ai.ui.widgets.music.MusicPickerClickAction
import app.music.MusicPlatformPopover

/**
 * Lines moved out of [FastWorkspaceLambda] unchanged; this file stays out of the build (README).
 * Kind 0's reference-edit hooks wait on the host's unwritten reference-edit dialog; kind 3 is the
 * music picker's platform popover as the Compose compiler emits it (explicit Composer calls), which
 * MusicPickerFragment.setupPopoverHost now composes itself.
 */
internal fun FastWorkspaceLambda.referenceEditHooks(fragment: FastWorkspaceHostFragment, dialog: FastWorkspaceMediaPreviewDialogFragment) {
            dialog.mediaSource = fragment::showReferenceEditDialog
            dialog.isReferenceSelected = FastWorkspaceHostLambda(fragment, 1)
}

internal fun FastWorkspaceLambda.platformPopover(p1: Any?, p2: Any?): Any? = when (kind) {
        3 -> {
            val fragment = receiver as MusicPickerFragment
            val composer = p1 as Composer
            val changed = p2 as Int
            // When the low two bits of changed equal 2 and the composer may skip, the previous
            // output is kept and nothing below runs.
            if ((changed and 3) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        2026889293,
                        changed,
                        -1,
                        "com.jalderel.ai.ui.widgets.music.MusicPickerFragment.setupPopoverHost.<anonymous>.<anonymous> (MusicPickerFragment.kt:399)"
                    )
                }
                val selectedPlatform = fragment.selectedPlatform.value
                val platforms = fragment.platformFilters.value
                val platformLoadState = fragment.platformLoadState.value
                val isProcessing = fragment.isProcessing.value
                val timeRangeOffset = fragment.timeRangeOffset.value
                val platformError = fragment.platformError.value

                // Callbacks are remembered per fragment instance so recomposition reuses them.
                composer.startReplaceableGroup(5004770)
                // A new callback is created only when the fragment instance differs from the last
                // composition or nothing is stored yet; otherwise the stored one is reused.
                val fragmentChanged = composer.changedInstance(fragment)
                var onSelectionChanged = composer.rememberedValue()
                if (fragmentChanged || onSelectionChanged === Composer.Empty) {
                    onSelectionChanged = MusicPickerCallback(fragment, 8)
                    composer.updateRememberedValue(onSelectionChanged)
                }
                composer.endReplaceableGroup()

                composer.startReplaceableGroup(5004770)
                // Each group checks changedInstance itself, so the second callback is refreshed on
                // the same rule as the first.
                val fragmentChangedAgain = composer.changedInstance(fragment)
                var onClick = composer.rememberedValue()
                if (fragmentChangedAgain || onClick === Composer.Empty) {
                    onClick = MusicPickerClickAction(fragment, 6)
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceableGroup()

                MusicPlatformPopover(
                    selectedPlatform,
                    platforms,
                    platformLoadState,
                    isProcessing,
                    timeRangeOffset,
                    onSelectionChanged as (Any?) -> Unit,
                    onClick as () -> Unit,
                    platformError,
                    composer,
                    0,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            Unit
        }

        else -> Unit
}
