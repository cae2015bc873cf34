/*
 * Holds the data for a reference selection popup and the helpers that style its rows: text views
 * built from resources, rounded backgrounds sized in dp, and per-item binding that reflects
 * membership in selectedIds. Selection is looked up by each card's itemId, and the set passed in
 * is only read by the code here.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.jalderel.ai.R
import androidx.core.content.ContextCompat
import ui.TextViewUtils

class ReferencePickerPopup(
    val context: Context,
    val targetId: String,
    val references: ArrayList<PreviewCard>,
    val selectedIds: Set<String>,
    val onSelectionChanged: (selectedIds: Set<String>) -> Unit
) {
    var popupWindow: PopupWindow? = null

    /**
     * Truncates rather than rounds, so 10 dp at density 2.625 becomes 26 px.
     */
    fun dpToPx(dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()

    // Reflects whether the reference is selected: check mark, selected state, accessibility text and border.
    fun bindReferenceItem(
        reference: PreviewCard,
        checkView: ImageView,
        itemLayout: LinearLayout
    ) {
        val selected = selectedIds.contains(reference.identity.itemId)
        checkView.visibility = if (selected) View.VISIBLE else View.GONE
        itemLayout.isSelected = selected
        ViewCompat.setStateDescription(
            itemLayout,
            context.getString(
                if (selected) R.string.fast_workspace_reference_selected
                else R.string.fast_workspace_reference_not_selected
            )
        )
        // Only the stroke colour depends on the selection; the fill and the 10 dp corner radius
        // are the same for every item.
        itemLayout.background = roundedBackground(
            R.color.fast_inverse_black_24,
            10,
            if (selected) R.color.fast_primary_green_60 else R.color.fast_outline_8
        )
    }

    fun createTextView(
        textAppearance: Int,
        colorRes: Int,
        textSizeRes: Int,
        lineHeightRes: Int
    ): TextView =
        TextView(context).apply {
            // The appearance is applied before colour and size so that the explicit values below
            // take precedence over the style's.
            includeFontPadding = false
            setTextAppearance(textAppearance)
            setTextColor(ContextCompat.getColor(context, colorRes))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(textSizeRes))
            TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(lineHeightRes))
        }

    fun roundedBackground(fillColorRes: Int, cornerRadiusDp: Int, strokeColorRes: Int): GradientDrawable =
        GradientDrawable().apply {
            cornerRadius = dpToPx(cornerRadiusDp).toFloat()
            setColor(ContextCompat.getColor(context, fillColorRes))
            // The stroke width also goes through dpToPx, so it is 1 dp truncated to whole pixels.
            setStroke(dpToPx(1), ContextCompat.getColor(context, strokeColorRes))
        }
}
