package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import coil.Coil
import coil.request.ImageRequest
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.WorkspacePreviewView
import app.image.AspectRatioImageView

/**
 * Full-screen viewer for the reference images of a section: one image at a time with its prompt,
 * previous/next paging, and edit, copy-prompt and close actions. A card of fixed 343dp width sits
 * in a scroll view ([root]) that takes the system bar insets as padding.
 */
internal class ReferencePanelView(context: Context) : FrameLayout(context) {
    val root = ScrollView(context).apply {
        isFillViewport = true
        clipToPadding = false
        isVerticalScrollBarEnabled = false
    }

    val contentLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        clipToOutline = true
        background = GradientDrawable().apply {
            cornerRadius = dpToPx(24).toFloat()
            setColor(ContextCompat.getColor(context, R.color.fast_surface_secondary_alpha))
            setStroke(dpToPx(1), ContextCompat.getColor(context, R.color.fast_outline_high))
        }
    }

    val imageView = AspectRatioImageView(context).apply { setBackgroundColor(Color.BLACK) }

    /** Loading / failed overlay above the image. */
    @JvmField
    val agentPanel = WorkspacePreviewView(context, 1)

    /** Page indicator with previous and next buttons. */
    val pager = WorkspacePreviewView(context, { onPrevious?.invoke() }, { onNext?.invoke() })

    @JvmField
    val promptView = TextView(context).apply {
        setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
        setTextColor(ContextCompat.getColor(context, R.color.fast_white_72))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_body_1_size))
        maxLines = 6
        ellipsize = TextUtils.TruncateAt.END
        setTextIsSelectable(true)
    }

    @JvmField
    var onEdit: (() -> Unit)? = null

    @JvmField
    var onClose: (() -> Unit)? = null

    @JvmField
    var onPrevious: (() -> Unit)? = null

    @JvmField
    var onNext: (() -> Unit)? = null

    var onSelect: ((Int) -> Unit)? = null

    /** Index of the card shown; image results for another index are dropped. */
    @JvmField
    var selectedIndex = -1

    var cards: List<FastWorkspaceContentCard> = emptyList()
        private set

    val editButton = actionButton(R.drawable.ic_lucide_pencil, R.string.fast_workspace_reference_edit) { TextActionCallback(this, 0).invoke() }
    val closeButton = actionButton(R.drawable.ic_lucide_x, R.string.fast_workspace_close) { TextActionCallback(this, 1).invoke() }
    val copyButton = actionButton(R.drawable.ic_lucide_copy, R.string.fast_workspace_copy_prompt) { TextActionCallback(this, 2).invoke() }

    init {
        setBackgroundColor(0xFF0A0C11.toInt())
        addView(root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val wrapper = FrameLayout(context)
        root.addView(wrapper, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        wrapper.addView(contentLayout, LayoutParams(dpToPx(343), LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            topMargin = dpToPx(16)
            bottomMargin = dpToPx(16)
        })
        val bar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL or Gravity.END
            setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8))
            addView(editButton, LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)))
            addView(closeButton, LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)))
        }
        contentLayout.addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val frame = FrameLayout(context).apply {
            addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            addView(agentPanel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        contentLayout.addView(frame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            marginStart = dpToPx(16)
            marginEnd = dpToPx(16)
        })
        val promptRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.TOP
            addView(promptView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(copyButton, LinearLayout.LayoutParams(dpToPx(32), dpToPx(32)))
        }
        contentLayout.addView(promptRow, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(dpToPx(16), dpToPx(12), dpToPx(16), 0)
        })
        contentLayout.addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(48)).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setMargins(0, dpToPx(12), 0, dpToPx(16))
        })
    }

    /**
     * Shows [cards] at [index] (clamped into range): loads its image (the full media before the
     * thumbnail), its prompt and the page indicator. An empty list shows the EMPTY state.
     */
    fun bind(cards: List<FastWorkspaceContentCard>, index: Int) {
        this.cards = cards
        if (cards.isEmpty()) {
            selectedIndex = -1
            promptView.text = null
            copyButton.visibility = View.GONE
            agentPanel.bindState(PreviewState.EMPTY, false)
            pager.updatePageIndicator(0, 0)
            return
        }
        val position = index.coerceIn(0, cards.size - 1)
        selectedIndex = position
        val card = cards[position]
        promptView.text = card.body
        copyButton.visibility = if (card.body.isNullOrBlank()) View.GONE else View.VISIBLE
        editButton.isEnabled = card.previewActions.canModify
        editButton.alpha = if (editButton.isEnabled) 1f else 0.45f
        pager.updatePageIndicator(position + 1, cards.size)
        imageView.setAspectRatio(card.gridRows, card.gridColumns)
        val url = card.mediaUrl?.takeIf { it.isNotBlank() } ?: card.thumbnailUrl?.takeIf { it.isNotBlank() }
        if (url == null) {
            imageView.setImageDrawable(null)
            agentPanel.bindState(PreviewState.EMPTY, false)
            return
        }
        agentPanel.bindState(PreviewState.LOADING, false)
        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context)
                .data(url)
                .target(imageView)
                .listener(ImageLoadListener(position, this, position))
                .build(),
        )
    }

    private fun actionButton(iconRes: Int, descriptionRes: Int, onClick: () -> Unit) = ImageButton(context).apply {
        setImageResource(iconRes)
        setColorFilter(ContextCompat.getColor(context, R.color.fast_white_100))
        setBackgroundColor(Color.TRANSPARENT)
        contentDescription = context.getString(descriptionRes)
        setOnClickListener { onClick() }
    }

    /** Truncates, e.g. 343dp at density 2.75 gives 943px. */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()
}
