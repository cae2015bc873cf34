/*
 * Inflates one card of the create tab's mode carousel and holds its card, stroke, cover image,
 * title and generate button.
 */
package com.jalderel.ai.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of item_create_mode_card: one mode of the create tab's mode carousel. */
class ItemCreateModeCardBinding(
    private val rootView: View,
    val modeCard: View,
    val modeStroke: View,
    val ivModeCover: ImageView,
    val tvModeTitle: TextView,
    val btnGenerate: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemCreateModeCardBinding {
            // parent supplies only layout params; v joins parent below only when attachToParent is
            // true, and a null parent skips that step.
            val v = inflater.inflate(R.layout.item_create_mode_card, parent, false)
            if (attachToParent) parent?.addView(v)
            // Views are passed by position, in the constructor's order.
            return ItemCreateModeCardBinding(
                v, v.findViewById(R.id.modeCard), v.findViewById(R.id.modeStroke), v.findViewById(R.id.ivModeCover),
                v.findViewById(R.id.tvModeTitle), v.findViewById(R.id.btnGenerate),
            )
        }
    }
}
