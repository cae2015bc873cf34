/*
 * Builds the visual-style section of the fast workspace from a FastWorkspacePresentation. It shows
 * a header with a title and subtitle, then one elevated panel per card, or a single status message
 * when there are no cards. Each call to bindPresentation clears and rebuilds every child.
 * isMainRail picks one of two card layouts: a compact row with a 100dp thumbnail, up to four color
 * chips and compact detail rows, or a stacked layout with a full image, fully wrapped text, a
 * scrolling swatch strip, tags and detail rows. Shared helpers create styled text, layout params
 * and dp-to-pixel sizes, and lift line limits when the system font scale is above 1.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import coil.Coil
import coil.request.ImageRequest
import com.jalderel.ai.R
import ui.TextViewUtils

class VisualStyleView @JvmOverloads constructor(
    context: Context
) : LinearLayout(context) {

    /**
     * Rebuilds the section for one presentation. isMainRail chooses the compact thumbnail layout
     * (true) or the stacked image layout (false), and also decides whether the title carries a
     * palette icon. Cards are drawn when the list has any; only an empty list falls through to the
     * status message.
     */
    fun bindPresentation(presentation: FastWorkspacePresentation, isMainRail: Boolean) {
        val cards = presentation.cards
        // Clearing first makes repeated binds replace the content; without it each call would
        // append another header and another set of panels.
        removeAllViews()

        val header = LinearLayout(context).apply {
            orientation = VERTICAL
            minimumHeight = dpToPx(44)
        }
        val title = createText(
            context.getString(R.string.fast_workspace_visual_style),
            R.style.TextAppearance_Jalderel_Fast_SemiBold,
            R.color.fast_white_100,
            R.dimen.fast_text_title_2_size,
            R.dimen.fast_text_title_2_line_height,
            maxLines = 2,
        ).apply {
            // Marks the title as a heading so screen readers can navigate to this section by
            // headings.
            androidx.core.view.ViewCompat.setAccessibilityHeading(this, true)
            if (!isMainRail) {
                // The relative start drawable moves to the right edge in right-to-left layouts.
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_fast_palette, 0, 0, 0)
                compoundDrawablePadding = dpToPx(8)
            }
        }
        header.addView(title, fullWidthParams())
        header.addView(createText(
            context.getString(R.string.fast_visual_style_subtitle),
            R.style.TextAppearance_Jalderel_Fast_Regular,
            R.color.fast_white_48,
            R.dimen.fast_text_caption_2_size,
            R.dimen.fast_text_caption_2_line_height,
            maxLines = 1,
        ), fullWidthParams().apply { topMargin = dpToPx(4) })
        // The header gets no top margin, while every later child goes through addSpacedChild and
        // sits 16dp below the one before it.
        addView(header, fullWidthParams())

        // The early return after the cards means the status message is never shown together with
        // cards.
        if (cards.isNotEmpty()) {
            cards.forEach { card ->
                if (isMainRail) {
                    // Main-rail panel: a thumbnail and text row, then an optional palette block
                    // and a compact detail column.
                    val panel = LinearLayout(context).apply {
                        orientation = VERTICAL
                        setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12))
                        background = ContextCompat.getDrawable(context, R.drawable.bg_fast_final_card)
                        elevation = dpToPx(4).toFloat()
                    }
                    val row = LinearLayout(context).apply {
                        orientation = HORIZONTAL
                        gravity = Gravity.TOP
                    }
                    val thumbnail = AppCompatImageView(row.context).apply {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        background = ContextCompat.getDrawable(context, R.drawable.bg_fast_visual_style_detail)
                        clipToOutline = true
                        contentDescription = card.title
                        // The image is requested only for a non-blank URL; otherwise the thumbnail
                        // shows just its background drawable. The Coil request targets this view
                        // and loads asynchronously.
                        card.mediaUrl?.takeIf { it.isNotBlank() }?.let { url ->
                            Coil.imageLoader(context).enqueue(
                                ImageRequest.Builder(context)
                                    .data(url)
                                    .target(this)
                                    .crossfade(false)
                                    .build()
                            )
                        }
                    }
                    // Fixed 100x100dp thumbnail; the text column's pinned height below matches it.
                    row.addView(thumbnail, LinearLayout.LayoutParams(dpToPx(100), dpToPx(100)))
                    val copy = LinearLayout(context).apply {
                        orientation = VERTICAL
                    }
                    copy.addView(createText(
                        card.title,
                        R.style.TextAppearance_Jalderel_Fast_Medium,
                        R.color.fast_white_100,
                        R.dimen.fast_text_body_1_size,
                        R.dimen.fast_text_body_1_line_height,
                        maxLines = 1,
                    ), fullWidthParams())
                    card.body?.takeIf { it.isNotBlank() }?.let {
                        copy.addView(createText(
                            it,
                            R.style.TextAppearance_Jalderel_Fast_Regular,
                            R.color.fast_white_48,
                            R.dimen.fast_text_caption_2_size,
                            R.dimen.fast_text_caption_2_line_height,
                            maxLines = 4,
                        ), fullWidthParams().apply { topMargin = dpToPx(8) })
                    }
                    // With enlarged fonts the text column wraps its content instead of matching the thumbnail.
                    val boundedHeight = if (
                        row.resources.configuration.fontScale <= 1f
                    ) dpToPx(100) else ViewGroup.LayoutParams.WRAP_CONTENT
                    // Zero width with weight 1 gives the text column all the row width left after
                    // the thumbnail and the 8dp margin. For example, a 320dp row leaves 320 - 100
                    // - 8 = 212dp for the text.
                    row.addView(copy, LinearLayout.LayoutParams(0, boundedHeight, 1f).apply {
                        marginStart = dpToPx(8)
                    })
                    panel.addView(row, fullWidthParams())
                    // The palette block is added only when the card has colors, so an empty
                    // palette leaves no empty box behind.
                    if (card.palette.isNotEmpty()) {
                        val palette = LinearLayout(context).apply {
                            orientation = VERTICAL
                            minimumHeight = dpToPx(70)
                            setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12))
                            background = ContextCompat.getDrawable(context, R.drawable.bg_fast_visual_style_detail)
                        }
                        palette.addView(createText(
                            context.getString(R.string.fast_visual_style_color_palette),
                            R.style.TextAppearance_Jalderel_Fast_Regular,
                            R.color.fast_white_100,
                            R.dimen.fast_text_body_1_size,
                            R.dimen.fast_text_body_1_line_height,
                            maxLines = 1,
                        ), fullWidthParams())
                        val colors = LinearLayout(palette.context).apply { orientation = HORIZONTAL }
                        // Only the first four colors are shown. Each chip has weight 1, so the
                        // chips split the width evenly, with a 4dp gap before every chip but the
                        // first. A six-color palette shows colors 0 to 3.
                        card.palette.take(4).forEachIndexed { index, color ->
                            val chip = LinearLayout(colors.context).apply {
                                orientation = HORIZONTAL
                                gravity = Gravity.CENTER_VERTICAL
                            }
                            chip.addView(View(chip.context).apply {
                                contentDescription = color
                                background = GradientDrawable().apply {
                                    shape = GradientDrawable.RECTANGLE
                                    cornerRadius = dpToPx(2).toFloat()
                                    // The raw color string is passed to CssColorParser together
                                    // with the fast_surface_s2 color. The same string is used as
                                    // the swatch's content description and as its visible label.
                                    setColor(CssColorParser.parseColor(ContextCompat.getColor(context, R.color.fast_surface_s2), color))
                                }
                            }, LinearLayout.LayoutParams(dpToPx(12), dpToPx(12)))
                            chip.addView(createText(
                                color,
                                R.style.TextAppearance_Jalderel_Fast_Regular,
                                R.color.fast_white_48,
                                R.dimen.fast_text_caption_1_size,
                                R.dimen.fast_text_caption_1_line_height,
                                maxLines = 1,
                            ), LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            ).apply { marginStart = dpToPx(6) })
                            colors.addView(chip, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                                if (index > 0) marginStart = dpToPx(4)
                            })
                        }
                        palette.addView(colors, fullWidthParams().apply { topMargin = dpToPx(8) })
                        panel.addView(palette, fullWidthParams().apply { topMargin = dpToPx(16) })
                    }
                    // Detail rows here are built in compact mode, which gives each row an explicit
                    // height value.
                    if (card.details.isNotEmpty()) {
                        panel.addView(
                            createItemsColumn(card.details, true),
                            fullWidthParams().apply { topMargin = dpToPx(11) },
                        )
                    }
                    addSpacedChild(panel)
                } else {
                    // Stacked panel: it carries the card title as its content description and
                    // copies the card's selected state.
                    val panel = LinearLayout(context).apply {
                        orientation = VERTICAL
                        setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12))
                        background = ContextCompat.getDrawable(context, R.drawable.bg_fast_final_card)
                        elevation = dpToPx(4).toFloat()
                        contentDescription = card.title
                        isSelected = card.isSelected
                    }
                    card.mediaUrl?.takeIf { it.isNotBlank() }?.let { url ->
                        panel.addChildWithGap(SixteenNineImageView(context, null).apply {
                            adjustViewBounds = false
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            background = ContextCompat.getDrawable(context, R.drawable.bg_fast_visual_style_detail)
                            clipToOutline = true
                            contentDescription = card.title
                            Coil.imageLoader(context).enqueue(
                                ImageRequest.Builder(context)
                                    .data(url)
                                    .target(this)
                                    .crossfade(false)
                                    .build()
                            )
                        })
                    }
                    val titleStack = LinearLayout(context).apply {
                        orientation = VERTICAL
                        // The 78dp minimum height keeps a short title with no body from making the
                        // panel collapse.
                        minimumHeight = dpToPx(78)
                    }
                    titleStack.addView(createText(
                        card.title,
                        R.style.TextAppearance_Jalderel_Fast_SemiBold,
                        R.color.fast_white_100,
                        R.dimen.fast_text_body_2_size,
                        R.dimen.fast_text_body_2_line_height,
                        maxLines = 1,
                    ).apply {
                        // createText applied maxLines 1 and, at normal font scale, an end
                        // ellipsis. Both are overridden here so the title always wraps in full.
                        maxLines = Int.MAX_VALUE
                        ellipsize = null
                    }, fullWidthParams())
                    card.body?.takeIf { it.isNotBlank() }?.let {
                        titleStack.addView(createText(
                            it,
                            R.style.TextAppearance_Jalderel_Fast_Regular,
                            R.color.fast_white_72,
                            R.dimen.fast_text_caption_2_size,
                            R.dimen.fast_text_caption_2_line_height,
                            maxLines = Int.MAX_VALUE,
                        ).apply { ellipsize = null }, fullWidthParams().apply { topMargin = dpToPx(8) })
                    }
                    // addChildWithGap adds 16dp only when the panel already has children, so
                    // whichever of the image or this stack comes first sits flush at the top.
                    panel.addChildWithGap(titleStack)
                    if (card.palette.isNotEmpty()) {
                        val column = LinearLayout(context).apply { orientation = VERTICAL }
                        column.addView(createText(
                            context.getString(R.string.fast_visual_style_color_palette),
                            R.style.TextAppearance_Jalderel_Fast_SemiBold,
                            R.color.fast_white_100,
                            R.dimen.fast_text_body_1_size,
                            R.dimen.fast_text_body_1_line_height,
                            maxLines = 1,
                        ), fullWidthParams())
                        // Unlike the main rail, every color is shown here; the horizontal scroll
                        // lets long palettes overflow without squeezing the swatches.
                        val scroll = HorizontalScrollView(column.context).apply {
                            isHorizontalScrollBarEnabled = false
                        }
                        val swatches = LinearLayout(scroll.context).apply { orientation = HORIZONTAL }
                        card.palette.forEachIndexed { index, color ->
                            swatches.addView(View(swatches.context).apply {
                                contentDescription = color
                                background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(CssColorParser.parseColor(ContextCompat.getColor(context, R.color.fast_surface_s2), color))
                                    setStroke(dpToPx(1), ContextCompat.getColor(context, R.color.fast_outline_medium))
                                }
                            }, LinearLayout.LayoutParams(dpToPx(28), dpToPx(28)).apply {
                                // Every swatch but the last gets an 8dp end margin, so there is no
                                // trailing space. Three colors take 28 + 8 + 28 + 8 + 28 = 100dp.
                                if (index < card.palette.lastIndex) marginEnd = dpToPx(8)
                            })
                        }
                        scroll.addView(swatches)
                        column.addView(scroll, fullWidthParams().apply { topMargin = dpToPx(8) })
                        panel.addChildWithGap(column)
                    }
                    if (card.tags.isNotEmpty()) {
                        // Each tag becomes a single-line pill, 24dp tall with 8dp side padding,
                        // added to a FlowLayout.
                        val tags = FlowLayout(context)
                        card.tags.forEach { tag ->
                            tags.addView(createText(
                                tag,
                                R.style.TextAppearance_Jalderel_Fast_Medium,
                                R.color.fast_white_72,
                                R.dimen.fast_text_caption_2_size,
                                R.dimen.fast_text_caption_2_line_height,
                                maxLines = 1,
                            ).apply {
                                gravity = Gravity.CENTER
                                setPadding(dpToPx(8), 0, dpToPx(8), 0)
                                background = ContextCompat.getDrawable(context, R.drawable.bg_fast_visual_style_tag)
                            }, LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                dpToPx(24),
                            ))
                        }
                        panel.addChildWithGap(tags)
                    }
                    if (card.details.isNotEmpty()) {
                        // Non-compact detail rows get a null height value and are spaced 16dp from
                        // the element above.
                        panel.addChildWithGap(createItemsColumn(card.details, false))
                    }
                    addSpacedChild(panel)
                }
            }
            return
        }

        // The pair holds a message resource and an error flag. Loading, running and pending review
        // all read as generating, failed is the only error case, and every other status shows the
        // empty message.
        val status = when (presentation.status) {
            GenerationStatus.LOADING, GenerationStatus.RUNNING, GenerationStatus.PENDING_REVIEW -> R.string.fast_visual_style_generating to false
            GenerationStatus.FAILED -> R.string.fast_visual_style_failed to true
            else -> R.string.fast_visual_style_empty to false
        }
        addSpacedChild(createStatusText(status.first, status.second))
    }

    /**
     * Stacks one VisualStyleDetailView per item, with 11dp between rows and none above the first.
     * In compact mode an item labeled exactly "Texture" gets 78 and any other item gets 74;
     * otherwise null is passed to bind.
     */
    fun createItemsColumn(items: List<ContentDetail>, compact: Boolean): LinearLayout {
        return LinearLayout(context).apply {
            orientation = VERTICAL
            items.forEachIndexed { index, item ->
                addView(VisualStyleDetailView(context).apply {
                    bind(item, when {
                        compact && item.label == "Texture" -> 78
                        compact -> 74
                        else -> null
                    })
                }, fullWidthParams().apply {
                    if (index > 0) topMargin = dpToPx(11)
                })
            }
        }
    }

    /**
     * Builds a card-styled message at least 76dp tall, using the danger color for errors and a 72%
     * white otherwise.
     */
    fun createStatusText(messageRes: Int, isError: Boolean): TextView = TextView(context).apply {
        setText(messageRes)
        setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
        setTextColor(ContextCompat.getColor(context, if (isError) R.color.fast_danger_high else R.color.fast_white_72))
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels, with any sp scaling
        // applied, so the size is not scaled twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_body_1_size))
        TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(R.dimen.fast_text_body_1_line_height))
        includeFontPadding = false
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = dpToPx(76)
        setPadding(dpToPx(12), 0, dpToPx(12), 0)
        background = ContextCompat.getDrawable(context, R.drawable.bg_fast_final_card)
    }

    /**
     * Shared text factory. Above font scale 1 the requested maxLines and the ellipsis are dropped,
     * so enlarged text wraps fully. For example, a maxLines = 1 title at scale 1.3 shows every
     * line. Otherwise text is cut to maxLines with an end ellipsis.
     */
    fun createText(
        text: String,
        style: Int,
        color: Int,
        sizeRes: Int,
        lineHeightRes: Int,
        maxLines: Int,
    ): TextView = TextView(context).apply {
        this.text = text
        setTextAppearance(style)
        setTextColor(ContextCompat.getColor(context, color))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(sizeRes))
        TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(lineHeightRes))
        // Removing font padding lets the explicit line height alone set the vertical spacing.
        includeFontPadding = false
        if (resources.configuration.fontScale > 1f) {
            this.maxLines = Int.MAX_VALUE
            ellipsize = null
        } else {
            this.maxLines = maxLines
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * Appends a direct child of this view 16dp below the previous one.
     */
    fun addSpacedChild(view: View) {
        addView(view, fullWidthParams().apply { topMargin = dpToPx(16) })
    }

    /**
     * An extension on the target layout, so childCount inside refers to that layout and is read
     * before the view is added. The first child gets no margin and each later one gets 16dp.
     */
    fun LinearLayout.addChildWithGap(view: View) {
        addView(view, fullWidthParams().apply {
            if (childCount > 0) topMargin = dpToPx(16)
        })
    }

    /**
     * Returns a new params object on each call, so callers can set margins without affecting other
     * views.
     */
    fun fullWidthParams(): LinearLayout.LayoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
    )

    /**
     * The product is truncated, not rounded. At density 2.625, 12dp becomes 31.5 and then 31px.
     */
    fun dpToPx(value: Int): Int = (value * resources.displayMetrics.density).toInt()

}
