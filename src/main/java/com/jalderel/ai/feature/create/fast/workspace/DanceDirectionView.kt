/*
 * Builds the dance-direction section of the workspace in code from a
 * FastWorkspaceSectionPresentation. bindPresentation is the entry point. It drops all previous
 * children, adds a heading with a subtitle, and then adds either a status placeholder or a
 * horizontally scrolling row with one fixed-size card per direction card. createCardView builds
 * each card from the shared helpers for text, tags and rounded backgrounds. Sizes go through
 * dpToPx, and heights and line limits follow the font scale, so rebinding after a configuration
 * change gives updated dimensions.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.core.view.setPadding
import androidx.core.content.ContextCompat
import ui.TextViewUtils
import coil.Coil
import coil.request.ImageRequest
import com.jalderel.ai.R

class DanceDirectionView(context: Context) : LinearLayout(context) {
    fun bindPresentation(presentation: FastWorkspaceSectionPresentation) {
        // Each bind rebuilds from scratch, so calling it again replaces the section instead of
        // adding a second copy after the first.
        removeAllViews()

        // The title is flagged as an accessibility heading so screen readers can jump to it, and
        // the subtitle sits 3 dp beneath it.
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(
                createTextView(
                    text = context.getString(R.string.fast_workspace_dance_direction),
                    appearance = R.style.TextAppearance_Jalderel_Fast_SemiBold,
                    colorRes = R.color.fast_white_100,
                    textSizeRes = R.dimen.fast_text_title_2_size,
                    lineHeightRes = R.dimen.fast_text_title_2_line_height,
                    maxLines = 1
                ).also { ViewCompat.setAccessibilityHeading(it, true) },
                createMatchWidthParams()
            )
            addView(
                createCaptionView(
                    colorRes = R.color.fast_white_48,
                    maxLines = 2,
                    text = context.getString(R.string.fast_workspace_dance_direction_subtitle)
                ),
                createMatchWidthParams().apply { topMargin = dpToPx(3) }
            )
        }, createMatchWidthParams())

        // A null dance, a null card list and an empty list all become an empty list here and take
        // the placeholder branch.
        val cards = presentation.dance?.directionCards.orEmpty()
        val content = if (cards.isEmpty()) {
            // The placeholder shows the message for the presentation's status inside a padded
            // rounded box at least 74 dp tall, with the text vertically centered.
            createCaptionView(
                colorRes = R.color.fast_white_72,
                maxLines = 2,
                text = context.getString(presentation.status.textResId())
            ).apply {
                minimumHeight = dpToPx(74)
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dpToPx(12), 0, dpToPx(12), 0)
                background = createRoundedBackground(R.color.fast_inverse_white_3, radius = 16, strokeColorRes = null)
            }
        } else {
            HorizontalScrollView(context).apply {
                // Card height grows with the font scale but never shrinks below the base height.
                val cardWidth = dpToPx(252)
                // At font scale 1.3 the height is 318 × 1.3 = 413.4, truncated to 413 dp; at 0.85
                // the scale is coerced to 1, giving 318 dp.
                val cardHeight = dpToPx((318 * resources.configuration.fontScale.coerceAtLeast(1f)).toInt())
                isHorizontalScrollBarEnabled = false
                // With 12 dp padding and clipping to padding turned off, cards scroll through the
                // padded edge instead of being cut off at it.
                clipToPadding = false
                setPaddingRelative(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12))
                background = createRoundedBackground(
                    R.color.fast_inverse_white_3,
                    radius = 16,
                    strokeColorRes = R.color.fast_outline_medium
                )
                // The inner row wraps its content width, so several 252 dp cards make it wider
                // than the viewport and the scroll view can scroll it; its height matches the
                // cards.
                addView(LinearLayout(context).apply {
                    orientation = HORIZONTAL
                    cards.forEachIndexed { index, card ->
                        val cardView = createCardView(
                            index = index,
                            total = cards.size,
                            card = card
                        )
                        addView(cardView, LinearLayout.LayoutParams(cardWidth, cardHeight).apply {
                            // Only cards after the first get a leading 10 dp gap, so the first
                            // card lines up with the container padding.
                            if (index > 0) marginStart = dpToPx(10)
                        })
                    }
                }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, cardHeight))
            }
        }
        addView(content, createMatchWidthParams().apply { topMargin = dpToPx(16) })
    }

    /**
     * The section title comes from card.sectionLabel unless that label is null or contains a match
     * for sectionTitlePattern. For example, "section 3" and "Intro Section 2" fall back to the
     * localized title built from card.index + 1, while "Chorus" is kept. card.index feeds that
     * title, but the list position index feeds the accessibility position.
     */
    private fun createCardView(
        index: Int,
        total: Int,
        card: FastDanceDirectionCard
    ): LinearLayout {
        // Generic "Section N" labels are replaced by the localized section title.
        val sectionTitle = card.sectionLabel
            ?.takeUnless { sectionTitlePattern.containsMatchIn(it) }
            ?: context.getString(R.string.fast_workspace_section_title, card.index + 1)
        return LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(dpToPx(8))
            background = createRoundedBackground(
                R.color.fast_inverse_white_6,
                radius = 14,
                strokeColorRes = R.color.fast_inverse_white_3
            )
            // The whole card reads as one accessible item: its title, or the section title when it
            // has none, plus its 1-based position and the total, so the second of four cards
            // passes 2 and 4.
            contentDescription = context.getString(
                R.string.fast_workspace_item_position,
                card.title ?: sectionTitle,
                index + 1,
                total
            )

            card.title
                ?.let { title ->
                    addView(createCaptionView(R.color.fast_white_100, maxLines = 1, text = title), createMatchWidthParams())
                }

            // Children of this FrameLayout are drawn in the order they are added. The poster comes
            // first, then the dim overlay and the camera frame artwork, and the tags and rail come
            // last so they stay on top.
            addView(FrameLayout(context).apply {
                background = createRoundedBackground(R.color.fast_surface_s0, radius = 10, strokeColorRes = null)
                // Clipping to the outline of the rounded background keeps the center-cropped
                // poster inside the 10 dp corners.
                clipToOutline = true

                // A null or blank URL adds no image view, so the surface color shows under the
                // overlay.
                card.subjectImageUrl
                    ?.takeIf { it.isNotBlank() }
                    ?.let { imageUrl ->
                        addView(
                            AppCompatImageView(context).apply {
                                scaleType = ImageView.ScaleType.CENTER_CROP
                                // Decorative; hidden from accessibility services.
                                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                                // The request is enqueued asynchronously with this view as its
                                // target, so the poster appears only after loading finishes.
                                val request = ImageRequest.Builder(context)
                                    .data(imageUrl)
                                    .target(this)
                                    .crossfade(false)
                                    .build()
                                Coil.imageLoader(context).enqueue(request)
                            },
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                        )
                    }
                // Dims the poster with rgba(0,0,0,0.4) before the camera artwork and controls
                // are placed above it.
                addView(
                    View(context).apply { setBackgroundColor(Color.argb(102, 0, 0, 0)) },
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                addView(
                    AppCompatImageView(context).apply {
                        setImageResource(R.drawable.ic_dance_camera_frame)
                        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                    },
                    FrameLayout.LayoutParams(dpToPx(155), dpToPx(100), Gravity.CENTER)
                )

                // Without camera data neither the tag row nor the bottom rail is added, leaving
                // only the poster, the overlay and the frame artwork.
                card.camera?.let { type ->
                    addView(LinearLayout(context).apply {
                        orientation = HORIZONTAL
                        gravity = Gravity.TOP
                        // Both whens are expressions over enum values, so a new Framing or Motion
                        // value will not compile until a string is mapped for it here.
                        addView(createTagView(context.getString(when (type.framing) {
                            CameraVisual.Framing.WIDE -> R.string.fast_workspace_camera_framing_wide
                            CameraVisual.Framing.CLOSE -> R.string.fast_workspace_camera_framing_close
                            CameraVisual.Framing.MEDIUM -> R.string.fast_workspace_camera_framing_medium
                            CameraVisual.Framing.PERFORMANCE -> R.string.fast_workspace_camera_framing_performance
                        })))
                        // The weighted empty Space takes the free width, which pushes the framing
                        // tag to the start and the motion tag to the end.
                        addView(Space(context), LinearLayout.LayoutParams(0, 0, 1f))
                        addView(createTagView(context.getString(when (type.motion) {
                            CameraVisual.Motion.DOLLY_BACK -> R.string.fast_workspace_camera_motion_dolly_back
                            CameraVisual.Motion.PUSH_IN -> R.string.fast_workspace_camera_motion_push_in
                            CameraVisual.Motion.ORBIT -> R.string.fast_workspace_camera_motion_orbit
                            CameraVisual.Motion.LATERAL -> R.string.fast_workspace_camera_motion_lateral
                            CameraVisual.Motion.LOCKED -> R.string.fast_workspace_camera_motion_locked
                            CameraVisual.Motion.GUIDED -> R.string.fast_workspace_camera_motion_guided
                        })))
                    }, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP
                    ).apply { setMargins(dpToPx(8), dpToPx(10), dpToPx(8), 0) })

                    // Camera-state rail anchored to the bottom of the media frame.
                    addView(LinearLayout(context).apply {
                        // The rail is a fixed 219 × 32 dp strip, centered at the bottom with 8 dp
                        // margins, and its items are centered vertically.
                        orientation = HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8))
                        background = createRoundedBackground(
                            R.color.fast_inverse_black_48,
                            radius = 8,
                            strokeColorRes = R.color.fast_outline_high
                        )
                        addView(
                            ImageView(context).apply {
                                setImageResource(R.drawable.ic_dance_camera)
                                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                            },
                            LinearLayout.LayoutParams(dpToPx(16), dpToPx(16))
                        )
                        // Zero width with weight 1 lets this 2 dp line fill the space between the
                        // camera icon and the arrow, fading from left to right into transparency.
                        addView(
                            View(context).apply {
                                background = GradientDrawable(
                                    GradientDrawable.Orientation.LEFT_RIGHT,
                                    intArrayOf(Color.parseColor("#3CFF52"), Color.TRANSPARENT)
                                )
                            },
                            LinearLayout.LayoutParams(0, dpToPx(2), 1f).apply {
                                marginStart = dpToPx(12)
                                marginEnd = dpToPx(12)
                            }
                        )
                        addView(
                            ImageView(context).apply {
                                setImageResource(R.drawable.ic_dance_camera_arrow)
                                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                            },
                            LinearLayout.LayoutParams(dpToPx(16), dpToPx(16))
                        )
                        addView(
                            ImageView(context).apply {
                                setImageResource(R.drawable.ic_dance_camera_circle)
                                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                            },
                            LinearLayout.LayoutParams(dpToPx(16), dpToPx(16)).apply { marginStart = dpToPx(6) }
                        )
                    }, FrameLayout.LayoutParams(dpToPx(219), dpToPx(32), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply {
                        setMargins(dpToPx(8), 0, dpToPx(8), dpToPx(8))
                    })
                }
            }, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx((146 * resources.configuration.fontScale.coerceAtLeast(1f)).toInt())
            ).apply {
                // The media height is 146 dp times the font scale coerced to at least 1, so at
                // scale 1.5 it is 219 dp. Without a title, the media frame starts at the card's
                // top padding instead of 12 dp lower.
                if (card.title != null) topMargin = dpToPx(12)
            })

            addView(View(context).apply {
                setBackgroundColor(ContextCompat.getColor(context, R.color.fast_outline_medium))
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1)).apply {
                topMargin = dpToPx(12)
            })

            // The two section notes share the row evenly.
            addView(LinearLayout(context).apply {
                // This row has height 0 and weight 1 in the card, so it takes whatever height the
                // fixed-size card has left after the title, the media frame and the divider.
                orientation = HORIZONTAL
                listOf(
                    context.getString(R.string.fast_workspace_performance_cue) to card.performanceCue,
                    context.getString(R.string.fast_workspace_music_payoff) to card.musicPayoff
                ).forEachIndexed { noteIndex, (label, value) ->
                    addView(LinearLayout(context).apply {
                        orientation = VERTICAL
                        // Labels are uppercased with the first locale of the configuration, so
                        // casing follows the user's primary language.
                        addView(createCaptionView(
                            colorRes = R.color.fast_white_48,
                            maxLines = 1,
                            text = label
                                .uppercase(resources.configuration.locales[0])
                        ), createMatchWidthParams())
                        // A missing note value shows only its label.
                        value?.let {
                            addView(createCaptionView(R.color.fast_white_72, maxLines = 5, text = it), createMatchWidthParams().apply {
                                topMargin = dpToPx(4)
                            })
                        }
                    }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply {
                        // Each column has width 0 and weight 1, which gives both columns equal
                        // width, with a 4 dp gap before the second.
                        if (noteIndex > 0) marginStart = dpToPx(4)
                    })
                }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f).apply {
                topMargin = dpToPx(8)
            })
        }
    }

    /**
     * Uses the regular appearance with caption 2 size and line height; the caller supplies the
     * color and the line limit.
     */
    fun createCaptionView(@ColorRes colorRes: Int, maxLines: Int, text: String): TextView =
        createTextView(
            text = text,
            appearance = R.style.TextAppearance_Jalderel_Fast_Regular,
            colorRes = colorRes,
            textSizeRes = R.dimen.fast_text_caption_2_size,
            lineHeightRes = R.dimen.fast_text_caption_2_line_height,
            maxLines = maxLines
        )

    /**
     * Builds on createCaptionView and then switches size and line height to caption 1. These calls
     * must stay after the caption setup, or the caption 2 values would win.
     */
    fun createTagView(text: String): TextView = createCaptionView(R.color.fast_white_72, 1, text).apply {
        // Camera labels are drawn as small capsules over the dark dance frame.
        gravity = Gravity.CENTER
        setPadding(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(6))
        background = createRoundedBackground(R.color.fast_inverse_black_48, radius = 8, strokeColorRes = R.color.fast_outline_high)
        includeFontPadding = false
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_caption_1_size))
        TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(R.dimen.fast_text_caption_1_line_height))
    }

    /**
     * setTextAppearance runs first because it can apply its own color and size, which the explicit
     * color, size and line height calls then override.
     */
    fun createTextView(
        text: String,
        appearance: Int,
        @ColorRes colorRes: Int,
        @DimenRes textSizeRes: Int,
        @DimenRes lineHeightRes: Int,
        maxLines: Int
    ): TextView = TextView(context).apply {
        this.text = text
        setTextAppearance(appearance)
        setTextColor(ContextCompat.getColor(context, colorRes))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(textSizeRes))
        TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(lineHeightRes))
        includeFontPadding = false
        // At enlarged font scales the full text is shown instead of being truncated.
        if (resources.configuration.fontScale > 1f) {
            // At font scale 1.15, a text given maxLines = 1 wraps freely with no ellipsis; at 1.0
            // or below it stays on one line and ends in an ellipsis.
            setMaxLines(Int.MAX_VALUE)
            ellipsize = null
        } else {
            setMaxLines(maxLines)
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * The radius is given in dp and converted here. The 1 dp stroke is drawn only when a stroke
     * color resource is passed.
     */
    fun createRoundedBackground(
        @ColorRes colorRes: Int,
        radius: Int,
        strokeColorRes: Int?
    ) = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = dpToPx(radius).toFloat()
        setColor(ContextCompat.getColor(context, colorRes))
        strokeColorRes?.let { setStroke(dpToPx(1), ContextCompat.getColor(context, it)) }
    }

    /**
     * Multiplies by display density and truncates toward zero: 3 dp at density 2.625 is 7.875,
     * which gives 7 px.
     */
    fun dpToPx(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    companion object {
        // Matches "Section" followed by whitespace and digits anywhere in the label, ignoring
        // case, so "SECTION 12" and "Verse section 2" both match.
        @JvmField
        val sectionTitlePattern = Regex("Section\\s+\\d+", RegexOption.IGNORE_CASE)

        // Returns new params on every call, so callers can set margins on the result without
        // affecting other views.
        @JvmStatic
        fun createMatchWidthParams(): LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }
}
