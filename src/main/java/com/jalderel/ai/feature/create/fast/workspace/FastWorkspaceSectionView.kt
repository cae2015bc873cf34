/*
 * A workspace panel whose kind chooses both its strings and which cards it shows: kind 1 uses the
 * shots title and subtitle, and every other kind uses the scenes ones. On bind it filters the
 * cards, passes only the survivors to the base panel and hides itself when none pass. Card views
 * follow the same split, with kind 0 getting status badges and other kinds getting play-icon
 * previews.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import com.jalderel.ai.R

internal class FastWorkspaceSectionView(
    context: Context,
    private val kind: Int,
) : WorkspacePanelView(
    context,
    titleRes = when (kind) {
        1 -> R.string.fast_workspace_shots
        else -> R.string.fast_workspace_scenes
    },
    subtitleRes = when (kind) {
        1 -> R.string.fast_workspace_shots_subtitle
        else -> R.string.fast_workspace_scenes_subtitle
    },
) {

    override fun bind(presentation: FastWorkspaceSectionPresentation) {
        // Kind 0 keeps only cards whose resolved state is READY; any other kind keeps video cards
        // with a non-blank media URL.
        when (kind) {
            0 -> {
                val readyCards = presentation.cards.filter { card ->
                    CardStatus.resolveCardState(card) == PreviewState.READY
                }
                super.bind(presentation.withCards(ArrayList(readyCards)))
                visibility = if (readyCards.isEmpty()) View.GONE else View.VISIBLE
            }
            else -> {
                val readyCards = presentation.cards.filter { card ->
                    card.isVideo && !card.mediaUrl.isNullOrBlank()
                }
                super.bind(presentation.withCards(ArrayList(readyCards)))
                visibility = if (readyCards.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    override fun createCardView(card: FastWorkspaceContentCard): View {
        return when (kind) {
            0 -> createStatusBadge(card)
            else -> createShotPreviewBadge(card)
        }
    }

    // Cards that fail the video and URL check fall back to a status badge; bind already drops such
    // cards for non-zero kinds.
    private fun createShotPreviewBadge(card: FastWorkspaceContentCard): View {
        if (!card.isVideo || card.mediaUrl.isNullOrBlank()) {
            return createStatusBadge(card)
        }

        return FrameLayout(context).apply {
            // The play icon is purely decorative: not clickable, not focusable and hidden from
            // accessibility, so it adds no tap target or screen reader stop of its own.
            addView(
                ImageButton(context).apply {
                    setImageResource(R.drawable.ic_music_play)
                    setColorFilter(resolveColor(R.color.fast_white_100))
                    background = createBackground(R.color.fast_surface_s1, 12, R.color.fast_outline_high)
                    setPadding(dp(6), dp(6), dp(6), dp(6))
                    isClickable = false
                    isFocusable = false
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                },
                FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER),
            )
        }
    }
}
