/*
 * Applies fixed sizes, margins, corner radii, text styles and backgrounds to the views of one
 * music list card, and changes a few of them when the card is selected. applyCardLayout does all
 * the work: it converts each dp value through dpToPx and styles each text view through
 * applyTextStyle. Every call resets padding, margins, background and click listeners, so a
 * recycled card keeps nothing from its previous binding.
 */
package com.jalderel.ai.ui.widgets.music

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.image.RoundedImageView
import app.theme.defaultGlass
import app.theme.TextStyleSpec
import app.theme.TypeScale
import ui.TextViewUtils

object MusicCardStyles {
    @JvmField
    val styleSpec = defaultGlass

    /**
     * Truncates rather than rounds: 9 dp at density 2.625 gives 23.625, so 23 px.
     */
    fun dpToPx(dp: Int, view: View): Int =
        (dp * view.resources.displayMetrics.density).toInt()

    fun applyTextStyle(textView: TextView, style: TextStyleSpec, isSelected: Boolean) {
        // The appearance is applied first because the size, line height and letter spacing set
        // after it override what the style supplies.
        textView.setTextAppearance(
            textView.context,
            if (isSelected) R.style.TextAppearance_Jalderel_Fast_Medium else R.style.TextAppearance_Jalderel_Fast_Regular
        )
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.sizeSp.toFloat())
        // Line height is converted from sp with the scaled density, so a 20 sp line at scaled
        // density 3.0 becomes 60 px.
        TextViewUtils.setLineHeight(textView, (style.lineHeightSp * textView.resources.displayMetrics.scaledDensity).toInt())
        textView.letterSpacing = 0f
    }

    fun applyCardLayout(
        itemRoot: View,
        card: View,
        coverContainer: View,
        cover: RoundedImageView,
        textContainer: View,
        title: TextView,
        subtitle: TextView,
        duration: TextView,
        playOverlay: View,
        isSelected: Boolean
    ) {
        (itemRoot.layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginStart = dpToPx(16, itemRoot)
            marginEnd = dpToPx(16, itemRoot)
            bottomMargin = dpToPx(8, itemRoot)
            itemRoot.layoutParams = this
        }
        itemRoot.setPadding(0, 0, 0, 0)
        // Selected cards draw a CardBackgroundDrawable built from the screen density, and the
        // others use a static drawable resource.
        if (isSelected) {
            itemRoot.background = CardBackgroundDrawable(itemRoot.resources.displayMetrics.density)
        } else {
            itemRoot.setBackgroundResource(R.drawable.bg_fast_music_card)
        }

        card.updateLayoutParams {
            height = dpToPx(64, card)
        }
        card.setPadding(
            dpToPx(8, card),
            dpToPx(8, card),
            dpToPx(9, card),
            dpToPx(8, card)
        )
        coverContainer.updateLayoutParams {
            width = dpToPx(48, coverContainer)
            height = dpToPx(48, coverContainer)
        }
        cover.setCornerRadiusPx(dpToPx(8, cover).toFloat())
        (textContainer.layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginStart = dpToPx(12, textContainer)
            marginEnd = dpToPx(8, textContainer)
            textContainer.layoutParams = this
        }
        // The title always takes the medium appearance and the subtitle always the regular one,
        // and only the duration follows isSelected.
        applyTextStyle(title, TypeScale.bodyMedium, isSelected = true)
        title.setTextColor(Color.WHITE)
        applyTextStyle(subtitle, TypeScale.labelLarge, isSelected = false)
        // White at alpha 0xB8 out of 0xFF, so the subtitle reads dimmer than the fully white
        // title.
        subtitle.setTextColor(0xB8FFFFFF.toInt())
        (subtitle.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = dpToPx(4, subtitle)
            subtitle.layoutParams = this
        }
        applyTextStyle(duration, TypeScale.labelLarge, isSelected)
        duration.setTextColor(Color.WHITE)

        // A selected duration becomes a 24 dp pill with 6 dp side padding and its own background.
        // The else branch restores wrap-content height, zero padding and no background for a
        // reused view.
        if (isSelected) {
            duration.updateLayoutParams { height = dpToPx(24, duration) }
            duration.setPadding(dpToPx(6, duration), 0, dpToPx(6, duration), 0)
            duration.setBackgroundResource(R.drawable.bg_fast_music_duration_selected)
        } else {
            duration.updateLayoutParams { height = ViewGroup.LayoutParams.WRAP_CONTENT }
            duration.setPadding(0, 0, 0, 0)
            duration.background = null
        }

        // Hides the play overlay and clears both click listeners so that no tap handler survives
        // from an earlier binding.
        playOverlay.visibility = View.GONE
        playOverlay.setOnClickListener(null)
        cover.setOnClickListener(null)
    }
}
