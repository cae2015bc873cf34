/*
 * Builds the composer's attachment menu as a popup holding a rounded vertical column of text rows,
 * one per attachment type. Tapping a row hands its type to the caller's callback. The row's click
 * does not close the popup, so dismissal after a pick is up to the callback or an outside touch.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.jalderel.ai.R

/** The composer's attachment menu: one row per [FastAttachmentType]; a tap reports the type. */
object FastAttachmentMenuPopup {
    fun createPopupWindow(context: Context, onSelected: (FastAttachmentType) -> Unit): PopupWindow {
        val res = context.resources
        val menu = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                cornerRadius = res.getDimension(R.dimen.fast_radius_4xl)
                setColor(context.getColor(R.color.fast_music_platform_menu_surface))
            }
        }
        // Rows follow the enum's declaration order, so reordering FastAttachmentType reorders the
        // menu.
        FastAttachmentType.entries.forEach { type ->
            menu.addView(TextView(context).apply {
                setText(type.labelRes)
                setTextColor(context.getColor(R.color.fast_white_100))
                gravity = Gravity.CENTER_VERTICAL
                val padding = res.getDimensionPixelSize(R.dimen.fast_attachment_menu_horizontal_padding)
                setPadding(padding, 0, padding, 0)
                setOnClickListener { onSelected(type) }
            }, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                res.getDimensionPixelSize(R.dimen.fast_attachment_menu_row_height),
            ))
        }
        // Width comes from a fixed dimension and height wraps the rows. The last argument makes
        // the popup focusable. The transparent drawable gives the window a background without
        // hiding the menu's rounded one; with isOutsideTouchable set, a touch outside the popup
        // dismisses it.
        return PopupWindow(menu, res.getDimensionPixelSize(R.dimen.fast_attachment_menu_width), LinearLayout.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(GradientDrawable().apply { setColor(Color.TRANSPARENT) })
            isOutsideTouchable = true
        }
    }
}
