/*
 * Builds, entirely in code, a vertical section with a heading and subtitle followed by either a
 * status message or a horizontally scrolling row of choreography cards taken from a
 * FastWorkspaceSectionPresentation. bindPresentation is the single entry point: it discards the
 * previous children and rebuilds the whole tree on each call, so it can be called again whenever
 * new data arrives. Every text view and rounded box comes from createText and createBackground,
 * which read colors, dimensions and the font scale from the view's resources, while dpToPx
 * converts all fixed sizes to pixels. When the system font scale is above 1, text loses its line
 * limits and heights switch to wrap content or grow by scale(), so enlarged type is not cut off.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import coil.Coil
import coil.request.ImageRequest
import androidx.core.content.ContextCompat
import com.jalderel.ai.R
import kotlin.math.max
import ui.TextViewUtils

/**
 * Holds no fields of its own; after a bind, its children are exactly the header block and the
 * single content view built by the latest bindPresentation call.
 */
class ClipSectionView(
    context: Context,
) : LinearLayout(context) {

    /**
     * The result depends only on the presentation and on the resources configuration at call time,
     * so a change in font scale or density needs another call to resize anything. The header block
     * is added first, and the content view is added last with a 16dp top margin.
     */
    fun bindPresentation(presentation: FastWorkspaceSectionPresentation) {
        orientation = VERTICAL
        // Without clearing, each new bind would append a second header and grid below the old ones
        // instead of replacing them.
        removeAllViews()
        addView(
            LinearLayout(context).apply {
                orientation = VERTICAL
                // The title is flagged as an accessibility heading, so screen reader heading
                // navigation stops on it.
                addView(
                    createText(
                        text = context.getString(R.string.fast_workspace_dance_grids),
                        appearance = R.style.TextAppearance_Jalderel_Fast_SemiBold,
                        colorRes = R.color.fast_white_100,
                        sizeRes = R.dimen.fast_text_title_2_size,
                        lineHeightRes = R.dimen.fast_text_title_2_line_height,
                        maxLines = 1,
                    ).apply { androidx.core.view.ViewCompat.setAccessibilityHeading(this, true) },
                    matchWidthParams(),
                )
                addView(
                    createText(
                        text = context.getString(R.string.fast_workspace_dance_grids_subtitle),
                        appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
                        colorRes = R.color.fast_white_48,
                        sizeRes = R.dimen.fast_text_caption_2_size,
                        lineHeightRes = R.dimen.fast_text_caption_2_line_height,
                        maxLines = 2,
                    ),
                    matchWidthParams().apply { topMargin = dpToPx(3) },
                )
            },
            matchWidthParams(),
        )

        val dance = presentation.dance
        // A null dance and a dance with an empty card list take the same path, which shows the
        // status message instead of a grid.
        val cards = dance?.choreographyCards ?: emptyList()
        val content = if (cards.isEmpty()) {
            // status.label is passed to getString, so it must be a string resource id. The 74dp
            // minimum height keeps the empty state at a visible size even for a one-line message.
            createText(
                text = context.getString(presentation.status.label),
                appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
                colorRes = R.color.fast_white_72,
                sizeRes = R.dimen.fast_text_caption_2_size,
                lineHeightRes = R.dimen.fast_text_caption_2_line_height,
                maxLines = 2,
            ).apply {
                minimumHeight = dpToPx(74)
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dpToPx(12), 0, dpToPx(12), 0)
                background = createBackground(R.color.fast_inverse_white_3, 16, null)
            }
        } else {
            // For example, fontScale 1.0 keeps the fixed 418dp grid height, while 1.15 switches
            // the grid to wrap content and scales the media height.
            val isLargeFont = resources.configuration.fontScale > 1.0f
            val gridContentHeight = if (isLargeFont) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                // Every column and the inner row share this fixed height, so all card bottoms line
                // up. Under large fonts each column instead grows to fit its own text.
                dpToPx(418)
            }
            val columnGap = dpToPx(10)
            val cardPadding = dpToPx(8)
            // Worked example: at fontScale 1.3, (213 × 1.3).toInt() = 276, so the media frame is
            // 276dp, which is 552px at density 2.0. The non-scaled branch gives the same 213dp
            // that scale() would give at fontScale 1.
            val mediaHeight = if (isLargeFont) {
                dpToPx((213f * scale()).toInt())
            } else {
                dpToPx(213)
            }

            HorizontalScrollView(context).apply {
                isHorizontalScrollBarEnabled = false
                // With clipToPadding off, cards scrolling past the 12dp padding stay drawn inside
                // it rather than being cut at the padding edge.
                clipToPadding = false
                setPaddingRelative(
                    dpToPx(12),
                    dpToPx(12),
                    dpToPx(12),
                    dpToPx(12),
                )
                background = createBackground(
                    fillColor = R.color.fast_inverse_white_3,
                    radiusDp = 16,
                    strokeColor = R.color.fast_outline_medium,
                )
                addView(
                    LinearLayout(context).apply {
                        orientation = HORIZONTAL
                        // index is the card's position in this list and drives the gap and the "n
                        // of size" content description, while card.index feeds only the fallback
                        // title. Because containsMatchIn ignores case and matches anywhere, a
                        // label such as "Intro section 3" is also replaced. A label of "Chorus" is
                        // kept, and a null label with card.index 0 becomes the localized title
                        // formatted with 1.
                        cards.forEachIndexed { index, card ->
                            // Generic "Section N" labels are replaced by the localized section title
                            val sectionTitle = card.sectionLabel
                                ?.takeUnless(SECTION_TITLE_REGEX::containsMatchIn)
                                ?: context.getString(R.string.fast_workspace_section_title, card.index + 1)
                            val column = LinearLayout(context).apply {
                                orientation = VERTICAL
                                setPadding(cardPadding, cardPadding, cardPadding, cardPadding)
                                background = createBackground(
                                    fillColor = R.color.fast_inverse_white_6,
                                    radiusDp = 14,
                                    strokeColor = R.color.fast_inverse_white_3,
                                )
                                // For the third of five cards, the description is built from
                                // sectionTitle, 3 and 5. The image inside is hidden from
                                // accessibility, so this description speaks for the column.
                                contentDescription = context.getString(
                                    R.string.fast_workspace_item_position,
                                    sectionTitle,
                                    index + 1,
                                    cards.size,
                                )
                                addView(
                                    FrameLayout(context).apply {
                                        // The 10dp rounded background, together with
                                        // clipToOutline, clips the image and scrim to rounded
                                        // corners. Without the clipping, the CENTER_CROP image
                                        // would draw square corners over the background.
                                        background = createBackground(R.color.fast_surface_s0, 10, null)
                                        clipToOutline = true
                                        // An image is added only for a non-null, non-blank URL.
                                        // Otherwise only the surface fill and the overlays below
                                        // it show.
                                        card.imageUrl?.takeIf { it.isNotBlank() }?.let { imageUrl ->
                                            addView(
                                                AppCompatImageView(context).apply {
                                                    scaleType = ImageView.ScaleType.CENTER_CROP
                                                    importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                                                    // Coil loads the image asynchronously and sets it on
                                                    // this view when done. Crossfade is off, so the
                                                    // image appears at once instead of fading in.
                                                    Coil.imageLoader(context).enqueue(
                                                        ImageRequest.Builder(context)
                                                            .data(imageUrl)
                                                            .target(this)
                                                            .crossfade(false)
                                                            .build(),
                                                    )
                                                },
                                                FrameLayout.LayoutParams(
                                                    LayoutParams.MATCH_PARENT,
                                                    LayoutParams.MATCH_PARENT,
                                                ),
                                            )
                                        }
                                        // The scrim has alpha 102 of 255 (about 40%) black. It is
                                        // added after the image, and FrameLayout draws later
                                        // children on top, so it darkens the picture beneath the
                                        // white header text.
                                        addView(View(context).apply { setBackgroundColor(Color.argb(102, 0, 0, 0)) }, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                                        addView(
                                            LinearLayout(context).apply {
                                                orientation = HORIZONTAL
                                                gravity = Gravity.CENTER_VERTICAL
                                                // Giving the title width 0 and weight 1 lets it take
                                                // whatever width the timing text leaves, and it
                                                // ellipsizes there. The timing text keeps its
                                                // natural width at the row's end.
                                                addView(
                                                    createText(
                                                        text = sectionTitle,
                                                        appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
                                                        colorRes = R.color.fast_white_100,
                                                        sizeRes = R.dimen.fast_text_caption_2_size,
                                                        lineHeightRes = R.dimen.fast_text_caption_2_line_height,
                                                        maxLines = 1,
                                                    ),
                                                    LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f),
                                                )
                                                // A timing view is added only when card.timing is
                                                // non-null. With no timing, the title takes the full
                                                // row width.
                                                card.timing?.let { timing ->
                                                    addView(
                                                        createText(
                                                            text = timing,
                                                            appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
                                                            colorRes = R.color.fast_white_72,
                                                            sizeRes = R.dimen.fast_text_caption_2_size,
                                                            lineHeightRes = R.dimen.fast_text_caption_2_line_height,
                                                            maxLines = 1,
                                                        ),
                                                        LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT),
                                                    )
                                                }
                                            },
                                            FrameLayout.LayoutParams(
                                                LayoutParams.MATCH_PARENT,
                                                LayoutParams.WRAP_CONTENT,
                                                Gravity.TOP,
                                            ).apply {
                                                // The header row is pinned to the top of the media
                                                // frame with 12dp side insets and a 10dp top inset.
                                                setMargins(dpToPx(12), dpToPx(10), dpToPx(12), 0)
                                            },
                                        )
                                        // The score panel exists only when movementScore has at
                                        // least one beat, so a card without beats shows the image
                                        // and header alone.
                                        if (card.movementScore.isNotEmpty()) {
                                            addView(
                                                LinearLayout(context).apply {
                                                    orientation = VERTICAL
                                                    setPadding(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(8))
                                                    background = createBackground(
                                                        fillColor = R.color.fast_inverse_black_48,
                                                        radiusDp = 8,
                                                        strokeColor = R.color.fast_outline_high,
                                                    )
                                                    addView(
                                                        createText(
                                                            text = context.getString(R.string.fast_workspace_movement_score),
                                                            appearance = R.style.TextAppearance_Jalderel_Fast_Medium,
                                                            colorRes = R.color.fast_white_48,
                                                            sizeRes = R.dimen.fast_text_caption_2_size,
                                                            lineHeightRes = R.dimen.fast_text_caption_2_line_height,
                                                            maxLines = 1,
                                                        ),
                                                        matchWidthParams(),
                                                    )
                                                    addView(
                                                        LinearLayout(context).apply {
                                                            orientation = HORIZONTAL
                                                            // At most three beats are shown: with five beats
                                                            // only the first three appear. Each beat has weight
                                                            // 1, so one beat fills the full width and three
                                                            // beats split it equally.
                                                            card.movementScore.take(3).forEachIndexed { beatIndex, beat ->
                                                                addView(
                                                                    LinearLayout(context).apply {
                                                                        orientation = VERTICAL
                                                                        gravity = Gravity.CENTER_HORIZONTAL
                                                                        addView(
                                                                            createText(
                                                                                text = (beatIndex + 1).toString(),
                                                                                appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
                                                                                colorRes = R.color.fast_white_72,
                                                                                sizeRes = R.dimen.fast_text_caption_1_size,
                                                                                lineHeightRes = R.dimen.fast_text_caption_1_line_height,
                                                                                maxLines = 1,
                                                                            ).apply {
                                                                                // A 24dp square badge with a 12dp corner radius
                                                                                // makes the numbered beat marker a circle.
                                                                                gravity = Gravity.CENTER
                                                                                background = createBackground(R.color.fast_surface_s1, 12, R.color.fast_outline_medium)
                                                                            },
                                                                            LinearLayout.LayoutParams(dpToPx(24), dpToPx(24)),
                                                                        )
                                                                        addView(
                                                                            createText(
                                                                                text = context.getString(
                                                                                    when (beat.phase) {
                                                                                        FastDanceMovementPhase.FreshStart -> R.string.fast_workspace_movement_phase_fresh_start
                                                                                        FastDanceMovementPhase.CarriesIn -> R.string.fast_workspace_movement_phase_carries_in
                                                                                        FastDanceMovementPhase.Develops -> R.string.fast_workspace_movement_phase_develops
                                                                                        FastDanceMovementPhase.Lands -> R.string.fast_workspace_movement_phase_lands
                                                                                    },
                                                                                ).uppercase(resources.configuration.locales[0]),
                                                                                appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
                                                                                colorRes = R.color.fast_white_48,
                                                                                sizeRes = R.dimen.fast_text_caption_1_size,
                                                                                lineHeightRes = R.dimen.fast_text_caption_1_line_height,
                                                                                maxLines = 2,
                                                                            ),
                                                                            matchWidthParams().apply { topMargin = dpToPx(4) },
                                                                        )
                                                                        addView(
                                                                            createText(
                                                                                text = beat.value,
                                                                                appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
                                                                                colorRes = R.color.fast_white_72,
                                                                                sizeRes = R.dimen.fast_text_caption_1_size,
                                                                                lineHeightRes = R.dimen.fast_text_caption_1_line_height,
                                                                                maxLines = 2,
                                                                            ),
                                                                            matchWidthParams().apply { topMargin = dpToPx(4) },
                                                                        )
                                                                    },
                                                                    LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply {
                                                                        // The 10dp gap goes before the second and third
                                                                        // beats only, so the first beat sits flush with the
                                                                        // panel padding.
                                                                        if (beatIndex > 0) {
                                                                            marginStart = dpToPx(10)
                                                                        }
                                                                    },
                                                                )
                                                            }
                                                        },
                                                        LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f).apply {
                                                            // This row has height 0 and weight 1, so it fills
                                                            // the panel height left below the label plus the 8dp
                                                            // margin.
                                                            topMargin = dpToPx(8)
                                                        },
                                                    )
                                                },
                                                FrameLayout.LayoutParams(
                                                    LayoutParams.MATCH_PARENT,
                                                    dpToPx((126f * scale()).toInt()),
                                                    Gravity.BOTTOM,
                                                ).apply {
                                                    // The panel is pinned to the bottom with 8dp insets.
                                                    // Its height is 126dp times scale(): for example,
                                                    // 163dp at fontScale 1.3, since (126 × 1.3).toInt()
                                                    // = 163.
                                                    setMargins(dpToPx(8), 0, dpToPx(8), dpToPx(8))
                                                },
                                            )
                                        }
                                    },
                                    LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mediaHeight),
                                )
                                // The card title sits under the media frame only when it is
                                // non-null.
                                card.title?.let { cardTitle ->
                                    addView(
                                        createText(
                                            text = cardTitle,
                                            appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
                                            colorRes = R.color.fast_white_100,
                                            sizeRes = R.dimen.fast_text_caption_2_size,
                                            lineHeightRes = R.dimen.fast_text_caption_2_line_height,
                                            maxLines = 2,
                                        ),
                                        matchWidthParams().apply { topMargin = dpToPx(12) },
                                    )
                                }
                                // A 1dp divider in the medium outline color separates the media
                                // and title from the detail rows below.
                                addView(
                                    View(context).apply {
                                        setBackgroundColor(resolveColor(R.color.fast_outline_medium))
                                    },
                                    LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(1)).apply {
                                        topMargin = dpToPx(12)
                                    },
                                )
                                // Movement and then energy each add a label and value row only
                                // when non-null, so a card can show zero, one or two such rows in
                                // that fixed order.
                                card.movement?.let { addPair(Pair(context.getString(R.string.fast_workspace_movement), it)) }
                                card.energy?.let { addPair(Pair(context.getString(R.string.fast_workspace_energy), it)) }
                                // The transition row puts the arrow icon in an 86dp slot, the same
                                // width addPair uses for labels, so all value texts start at one x
                                // position.
                                card.transition?.let { transition ->
                                    addView(
                                        LinearLayout(context).apply {
                                            orientation = HORIZONTAL
                                            gravity = Gravity.TOP
                                            addView(
                                                FrameLayout(context).apply {
                                                    addView(
                                                        AppCompatImageView(context).apply {
                                                            setImageResource(R.drawable.ic_lucide_arrow_right)
                                                            scaleType = ImageView.ScaleType.FIT_XY
                                                            // The arrow stands in for a text label, so it
                                                            // carries its own content description.
                                                            contentDescription = context.getString(R.string.fast_workspace_movement_transition)
                                                        },
                                                        FrameLayout.LayoutParams(dpToPx(16), dpToPx(16), Gravity.START or Gravity.TOP),
                                                    )
                                                },
                                                LinearLayout.LayoutParams(dpToPx(86), LayoutParams.WRAP_CONTENT),
                                            )
                                            addView(
                                                createText(
                                                    text = transition,
                                                    appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
                                                    colorRes = R.color.fast_white_48,
                                                    sizeRes = R.dimen.fast_text_caption_2_size,
                                                    lineHeightRes = R.dimen.fast_text_caption_2_line_height,
                                                    maxLines = 2,
                                                ),
                                                LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f),
                                            )
                                        },
                                        matchWidthParams().apply { topMargin = dpToPx(8) },
                                    )
                                }
                            }
                            // Each column is 252dp wide. The column gap goes before every column
                            // except the first, so three cards span 3 × 252 + 2 × 10 = 776dp
                            // inside the scroll padding.
                            addView(
                                column,
                                LinearLayout.LayoutParams(dpToPx(252), gridContentHeight).apply {
                                    if (index > 0) {
                                        marginStart = columnGap
                                    }
                                },
                            )
                        }
                    },
                    LayoutParams(LayoutParams.WRAP_CONTENT, gridContentHeight),
                )
            }
        }
        // The content view, either the status box or the scroller, always goes last, 16dp below
        // the header block.
        addView(
            content,
            matchWidthParams().apply { topMargin = dpToPx(16) },
        )
    }

    /**
     * Appends one label and value row to the receiver, which is a card column here. The label is
     * fixed at 86dp and the value takes the remaining width with weight 1, up to two lines at
     * normal font scale.
     */
    private fun LinearLayout.addPair(pair: Pair<String, String>) {
        addView(
            LinearLayout(context).apply {
                orientation = HORIZONTAL
                addView(
                    createText(
                        text = pair.first,
                        appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
                        colorRes = R.color.fast_white_72,
                        sizeRes = R.dimen.fast_text_caption_2_size,
                        lineHeightRes = R.dimen.fast_text_caption_2_line_height,
                        maxLines = 1,
                    ),
                    LinearLayout.LayoutParams(dpToPx(86), LayoutParams.WRAP_CONTENT),
                )
                addView(
                    createText(
                        text = pair.second,
                        appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
                        colorRes = R.color.fast_white_48,
                        sizeRes = R.dimen.fast_text_caption_2_size,
                        lineHeightRes = R.dimen.fast_text_caption_2_line_height,
                        maxLines = 2,
                    ),
                    LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f),
                )
            },
            matchWidthParams().apply { topMargin = dpToPx(8) },
        )
    }

    /**
     * Shortcut to createText with the regular caption-2 style, leaving only color, line limit and
     * text for the caller to choose.
     */
    fun createCaption(colorRes: Int, maxLines: Int, text: String): TextView =
        createText(
            text = text,
            appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
            colorRes = colorRes,
            sizeRes = R.dimen.fast_text_caption_2_size,
            lineHeightRes = R.dimen.fast_text_caption_2_line_height,
            maxLines = maxLines,
        )

    /**
     * Every text in this view comes from here, so font-scale handling and truncation are
     * consistent across the whole section.
     */
    fun createText(
        text: String,
        appearance: Int,
        colorRes: Int,
        sizeRes: Int,
        lineHeightRes: Int,
        maxLines: Int,
    ): TextView =
        TextView(context).apply {
            this.text = text
            // The appearance is applied before color and size because setTextAppearance also sets
            // color and size from the style, which would override values set earlier.
            setTextAppearance(appearance)
            setTextColor(resolveColor(colorRes))
            // getDimension already returns pixels, scaled by font scale when the dimension is in
            // sp. Passing the pixel unit avoids applying that scaling a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(sizeRes))
            TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(lineHeightRes))
            // With font padding off, the spacing comes from the line height set above, without
            // extra top and bottom padding from the font.
            includeFontPadding = false
            // Under large fonts, every text is allowed unlimited lines without an ellipsis, so
            // enlarged content wraps instead of being cut. The maxLines argument then has no
            // effect.
            if (resources.configuration.fontScale > 1f) {
                this.maxLines = Int.MAX_VALUE
                ellipsize = null
            } else {
                this.maxLines = maxLines
                ellipsize = TextUtils.TruncateAt.END
            }
        }

    /**
     * Builds a rounded rectangle filled with the resolved color. A 1dp border is drawn only when
     * strokeColor is non-null.
     */
    fun createBackground(
        @ColorRes fillColor: Int,
        radiusDp: Int,
        @ColorRes strokeColor: Int?,
    ): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // The radius is given in dp and converted, so a radius of 16 becomes 32px at density
            // 2.0.
            cornerRadius = dpToPx(radiusDp).toFloat()
            setColor(resolveColor(fillColor))
            if (strokeColor != null) {
                setStroke(dpToPx(1), resolveColor(strokeColor))
            }
        }

    /**
     * Resolves through the view's context, so theme-dependent colors follow that context's
     * configuration.
     */
    private fun resolveColor(@ColorRes colorRes: Int): Int =
        ContextCompat.getColor(context, colorRes)

    /**
     * The conversion truncates rather than rounds: at density 2.625, 10dp gives 26.25 and becomes
     * 26px.
     */
    fun dpToPx(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()

    /**
     * Never below 1, so a system font scale under 1 does not shrink the media or score panel
     * heights.
     */
    private fun scale(): Float =
        max(1f, resources.configuration.fontScale)

    companion object {
        // @JvmField and @JvmStatic expose the regex and the factory as a plain static field and
        // method to Java callers.
        @JvmField
        val SECTION_TITLE_REGEX = Regex("""Section\s+\d+""", RegexOption.IGNORE_CASE)

        // Each call returns a new instance, which matters because callers change topMargin on the
        // result in apply. A shared instance would carry one caller's margin into every other
        // view.
        @JvmStatic
        fun matchWidthParams(): LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            )
    }
}
