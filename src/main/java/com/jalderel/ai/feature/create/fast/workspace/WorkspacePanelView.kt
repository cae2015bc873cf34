package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import coil.load
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.WorkspacePreviewView
import app.image.AspectRatioImageView

/**
 * A workspace section of media cards under a title and subtitle, two cards a row. Each card shows
 * its thumbnail with the badge that [createCardView] makes; tapping a displayable card calls
 * [onMediaPreview] with the card and all cards of the section; its Like and Dislike go to [onFeedback].
 */
internal open class WorkspacePanelView(
    context: Context,
    private val titleRes: Int,
    private val subtitleRes: Int,
) : ResultPanelView(context) {
    val items: List<FastWorkspaceContentCard>
        get() = currentCards

    init {
        orientation = VERTICAL
    }

    open fun bind(presentation: FastWorkspaceSectionPresentation) {
        currentCards = presentation.cards
        removeAllViews()
        addView(text(context.getString(titleRes), R.style.TextAppearance_Jalderel_Fast_SemiBold, R.color.fast_white_100, R.dimen.fast_text_title_2_size).also {
            ViewCompat.setAccessibilityHeading(it, true)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // A subtitle sent with the section replaces the default one.
        val subtitle = presentation.subtitle?.takeIf { it.isNotBlank() } ?: context.getString(subtitleRes)
        addView(text(subtitle, R.style.TextAppearance_Jalderel_Fast_Regular, R.color.fast_white_48, R.dimen.fast_text_caption_1_size),
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(3) })
        presentation.cards.chunked(2).forEach { row ->
            val rowView = LinearLayout(context).apply { orientation = HORIZONTAL }
            row.forEachIndexed { index, card ->
                rowView.addView(cardFrame(card), LayoutParams(0, dp(114), 1f).apply { if (index > 0) marginStart = dp(8) })
            }
            // A lone card in the last row keeps half the width.
            if (row.size < 2) rowView.addView(View(context), LayoutParams(0, dp(114), 1f).apply { marginStart = dp(8) })
            addView(rowView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(8) })
        }
    }

    /** The badge drawn over a card's thumbnail; by default its status overlay. */
    open fun createCardView(card: FastWorkspaceContentCard): View = createStatusBadge(card)

    /** Loading, empty or failed overlay from the card's status; nothing shows once READY. */
    fun createStatusBadge(card: FastWorkspaceContentCard): View =
        WorkspacePreviewView(context, 1).apply { bindState(CardStatus.resolveCardState(card), card.isVideo) }

    private fun cardFrame(card: FastWorkspaceContentCard): View = FrameLayout(context).apply {
        clipToOutline = true
        background = createBackground(R.color.fast_surface_s2, 12, R.color.fast_outline_high)
        contentDescription = card.title
        // A video's own URL is no image, so only its thumbnail is loaded.
        val image = card.thumbnailUrl?.takeIf { it.isNotBlank() }
            ?: card.mediaUrl?.takeIf { it.isNotBlank() && !card.isVideo }
        if (image != null) {
            addView(AspectRatioImageView(context).apply {
                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                load(image) { crossfade(false) }
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        addView(createCardView(card), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        val displayable = CardStatus.shouldDisplayCard(card)
        isClickable = displayable
        isFocusable = displayable
        setOnClickListener {
            if (CardStatus.shouldDisplayCard(card)) ToggleCallback(this@WorkspacePanelView, card, 0).invoke()
        }
        val thumbs = LinearLayout(context).apply {
            orientation = HORIZONTAL
            listOf(R.string.mv_dialog_thumbs_up to 1, R.string.mv_dialog_thumbs_down to 2).forEach { (label, kind) ->
                addView(text(context.getString(label), R.style.TextAppearance_Jalderel_Fast_Regular, R.color.fast_white_100, R.dimen.fast_text_caption_1_size).apply {
                    setPadding(dp(6), dp(4), dp(6), dp(4))
                    setOnClickListener { ToggleCallback(this@WorkspacePanelView, card, kind).invoke() }
                })
            }
        }
        addView(thumbs, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    fun resolveColor(colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    fun createBackground(fillColorRes: Int, radiusDp: Int, strokeColorRes: Int): GradientDrawable =
        GradientDrawable().apply {
            cornerRadius = dp(radiusDp).toFloat()
            setColor(resolveColor(fillColorRes))
            setStroke(dp(1), resolveColor(strokeColorRes))
        }

    private fun text(value: String, appearance: Int, colorRes: Int, sizeRes: Int) = TextView(context).apply {
        text = value
        setTextAppearance(appearance)
        setTextColor(resolveColor(colorRes))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(sizeRes))
        includeFontPadding = false
    }

    /** Truncates, e.g. 7dp at density 2.625 gives 18px. */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
