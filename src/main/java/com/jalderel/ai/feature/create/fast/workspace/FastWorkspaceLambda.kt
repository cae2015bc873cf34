/*
 * Routes a shared two-argument function type to one of six bodies picked by kind. Most bodies cast
 * the receiver and both arguments to the types they expect, so a kind paired with the wrong
 * arguments throws ClassCastException. One body packs the tapped card's visible same-kind siblings
 * into parallel Bundle lists and shows a preview dialog from the host fragment. Others forward
 * storyboard feedback to a view model or a search click to a store, and kind 4 chooses between a
 * lock and null. Every body except kind 4 yields Unit.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.os.Bundle
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StoryboardFragment
import com.jalderel.ai.feature.discover.search.SearchResultFragment
import com.jalderel.ai.feature.discover.search.SearchUserIntent
import com.jalderel.ai.spec.ai.StoryboardFrame
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import com.jalderel.ai.ui.widgets.music.MusicPickerFragment
import com.jalderel.ai.ui.widgets.music.MusicPickerCallback
import com.jalderel.ai.ui.widgets.music.MusicPickerClickAction
import com.jalderel.ai.util.media.waveform.GenerationLock
import app.music.MusicPlatformPopover
import app.quadavik.ui.StoryboardFrameItem
import app.quadavik.ui.SuccessState

/**
 * Two-argument callback shared by several screens; [kind] selects which body runs
 * against [receiver].
 */
class FastWorkspaceLambda(
    val receiver: Any?,
    val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> {
            val fragment = receiver as FastWorkspaceHostFragment
            val card = p1 as FastWorkspaceContentCard
            // The cast to List<FastWorkspaceContentCard> checks only that p2 is a List, so an
            // element of another type fails later, when that element is first used.
            val cards = p2 as List<FastWorkspaceContentCard>
            // Only cards of the tapped card's kind that CardStatus.shouldDisplayCard accepts
            // become dialog pages, so the dialog never pages across kinds.
            val sameKindCards = cards
                .filter { candidate ->
                    candidate.identity.kind == card.identity.kind &&
                        CardStatus.shouldDisplayCard(candidate)
                }
            // Finds the tapped card's position in the filtered list by identity, and opens on page
            // 0 if it is absent, for example when shouldDisplayCard rejects it. Example: cards [A
            // image, B video, C image] and a tap on C give sameKindCards [A, C] and initialIndex
            // 1.
            val initialIndex = sameKindCards
                .indexOfFirst { candidate -> candidate.identity == card.identity }
                .takeIf { index -> index >= 0 } ?: 0
            val dialog = FastWorkspaceMediaPreviewDialogFragment().apply {
                // Every list below is mapped from sameKindCards in the same order, so position i
                // in each describes the same card. Nulls become "" or -1 instead of being dropped,
                // which keeps all lists the same length.
                arguments = Bundle().apply {
                    putStringArrayList("urls", ArrayList(sameKindCards.map { it.mediaUrl ?: "" }))
                    putStringArrayList("titles", ArrayList(sameKindCards.map { it.title }))
                    putStringArrayList("media_types", ArrayList(sameKindCards.map { it.mediaType ?: "" }))
                    putStringArrayList("asset_ids", ArrayList(sameKindCards.map { it.identity.assetId }))
                    putStringArrayList("item_ids", ArrayList(sameKindCards.map { it.identity.itemId }))
                    putStringArrayList("flow_indexes", ArrayList(sameKindCards.map { it.identity.flowIndex ?: "" }))
                    putStringArrayList("kinds", ArrayList(sameKindCards.map { it.identity.kind.name }))
                    // -1 marks a missing item index or version, because these integer lists carry
                    // no nulls.
                    putIntegerArrayList("item_indexes", ArrayList(sameKindCards.map { it.identity.itemIndex ?: -1 }))
                    putIntegerArrayList("versions", ArrayList(sameKindCards.map { it.identity.version ?: -1 }))
                    // The feedback fields come from the optional feedbackTarget, and a card
                    // without one adds "" or -1 to each feedback list.
                    putStringArrayList(
                        "feedback_step_ids",
                        ArrayList(sameKindCards.map { it.identity.feedbackTarget?.stepId ?: "" })
                    )
                    putStringArrayList(
                        "feedback_task_names",
                        ArrayList(sameKindCards.map { it.identity.feedbackTarget?.stepTaskName ?: "" })
                    )
                    putStringArrayList(
                        "feedback_item_ids",
                        ArrayList(sameKindCards.map { it.identity.feedbackTarget?.itemId ?: "" })
                    )
                    putIntegerArrayList(
                        "feedback_item_indexes",
                        ArrayList(sameKindCards.map { it.identity.feedbackTarget?.itemIndex ?: -1 })
                    )
                    putStringArrayList(
                        "feedback_agent_names",
                        ArrayList(sameKindCards.map { it.identity.feedbackTarget?.agentName ?: "" })
                    )
                    putStringArrayList(
                        "feedback_content_types",
                        ArrayList(sameKindCards.map { it.identity.feedbackTarget?.contentType ?: "" })
                    )
                    putStringArrayList(
                        "feedback_content_urls",
                        ArrayList(sameKindCards.map { it.identity.feedbackTarget?.contentUrl ?: "" })
                    )
                    putStringArrayList(
                        "feedback_content_summaries",
                        ArrayList(sameKindCards.map { it.identity.feedbackTarget?.contentSummaryJson ?: "" })
                    )
                    putStringArrayList("bodies", ArrayList(sameKindCards.map { it.body ?: "" }))
                    putStringArrayList("thumbnails", ArrayList(sameKindCards.map { it.thumbnailUrl ?: "" }))
                    putIntegerArrayList("grid_rows", ArrayList(sameKindCards.map { it.gridRows ?: -1 }))
                    putIntegerArrayList("grid_columns", ArrayList(sameKindCards.map { it.gridColumns ?: -1 }))
                    putStringArrayList("statuses", ArrayList(sameKindCards.map { it.status ?: "" }))
                    // Boolean flags are stored as primitive arrays instead of lists, in the same
                    // card order.
                    putBooleanArray(
                        "can_modify",
                        sameKindCards.map { it.previewActions.canModify }.toBooleanArray()
                    )
                    putBooleanArray(
                        "can_regenerate",
                        sameKindCards.map { it.previewActions.canRegenerate }.toBooleanArray()
                    )
                    putStringArrayList(
                        "disabled_reasons",
                        ArrayList(sameKindCards.map { it.previewActions.disabledReason ?: "" })
                    )
                    putInt("selected_index", initialIndex)
                }
            }
            // The host keeps the dialog so its content can be refreshed while it shows.
            fragment.mediaPreviewDialog = dialog
            // The dialog is shown through the host's child fragment manager, so it is tied to the
            // host fragment's lifecycle.
            dialog.show(fragment.childFragmentManager, "FastWorkspaceMediaPreview")
        }

        1 -> {
            val fragment = receiver as StoryboardFragment
            val frame = p1 as StoryboardFrameItem
            val selected = p2 as Boolean
            // Frames are read only when the storyboard state is a SuccessState. Any other state
            // yields an empty list, so the lookup below falls back to the tapped item's own index.
            val frames: List<StoryboardFrame> =
                (fragment.viewModel.uiStateFlow.value.storyboard as? SuccessState<List<StoryboardFrame>>)?.data ?: emptyList()
            // The view-model frame's index is used when a frame with the same id exists and its
            // index is above 0; otherwise frame.index is used. Example: a match with index 3 gives
            // 3, while a match with index 0, or no match, gives frame.index.
            val index = frames.find { it.id == frame.id }?.index?.takeIf { it > 0 } ?: frame.index
            fragment.viewModel.submitFeedback(index, frame.id, selected)
            Unit
        }

        2 -> {
            val fragment = receiver as SearchResultFragment
            val workId = p1 as String
            val workType = p2 as String
            // The click becomes a ClickWork intent that carries both the work id and the work
            // type.
            fragment.searchStore.send(SearchUserIntent.ClickWork(workId, workType))
            Unit
        }

        3 -> {
            // MusicPickerFragment composes its platform popover itself (setupPopoverHost, a ComposeView).
            Unit
        }

        4 -> {
            val scheduler = receiver as GenerationLock
            val _current = p1 as String
            val newToken = p2 as GenerationLock
            // Returns null only when the candidate is this same lock and users.get() reports 0.
            // Any other lock, or this lock while users is nonzero, is returned unchanged.
            if (newToken === scheduler && scheduler.users.get() == 0) {
                null
            } else {
                newToken
            }
        }

        else -> {
            // This body only casts its inputs: an input of another type throws ClassCastException,
            // and otherwise the result is Unit.
            val activity = receiver as AdaptiveBaseActivity
            val translationX = p1 as Int
            val _consumed = p2 as Boolean
            Unit
        }
    }
}
