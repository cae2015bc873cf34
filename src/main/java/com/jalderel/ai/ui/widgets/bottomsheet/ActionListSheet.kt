/*
 * Builds a bottom sheet of tappable action rows from fragment arguments: an optional title, a list
 * of labels, and parallel int arrays of style indices and icon resources. Each label becomes one
 * inflated row whose background, text color and leading icon come from the array entries at the
 * same position, with fallbacks when an array is shorter than the labels. Each row's click goes to
 * its own listener object built from its style, this sheet, its index and its label.
 */
package com.jalderel.ai.ui.widgets.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred

import com.jalderel.ai.R

import androidx.core.content.ContextCompat


@StabilityInferred(parameters = 0)
class ActionListSheet : BaseBottomSheetDialogFragment() {

    /**
     * Null until a caller assigns it, and not kept in the arguments, so a recreated fragment
     * starts without it.
     */
    var onItemSelected: ((index: Int, label: String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.sheet_action_list, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = arguments?.getString("title")
        val labels = arguments?.getStringArrayList("labels").orEmpty()
        // Missing arrays become empty, so every row falls back to style index 0 and no icon.
        val styles = arguments?.getIntArray("styles") ?: IntArray(0)
        val icons = arguments?.getIntArray("icons") ?: IntArray(0)

        val tv = view.findViewById<TextView>(R.id.action_sheet_title)
        if (!title.isNullOrEmpty()) tv.text = title else tv.visibility = View.GONE

        val container = view.findViewById<LinearLayout>(R.id.action_sheet_container)
        val inflater = LayoutInflater.from(view.context)
        labels.forEachIndexed { index, label ->
            val styleIndex = styles.getOrElse(index) { 0 }
            // An out-of-range style index such as -1 falls back to DEFAULT instead of throwing.
            val actionStyle = ActionSheetStyle.values().getOrElse(styleIndex) { ActionSheetStyle.DEFAULT }
            // Zero means no icon and is checked below before any drawable is set.
            val iconRes = icons.getOrElse(index) { 0 }
            val item = inflater.inflate(R.layout.item_action_list, container, false) as TextView
            item.text = label
            // Only CANCEL gets the bordered background; every other style is filled.
            val bg = if (actionStyle == ActionSheetStyle.CANCEL) {
                R.drawable.bg_task_action_bordered
            } else {
                R.drawable.bg_task_action_filled
            }
            item.setBackgroundResource(bg)
            // Text color follows the style's declaration order
            val textColorRes = when (actionStyle.ordinal) {
                0 -> R.color.ds_text_primary
                1 -> R.color.task_delete
                2 -> R.color.task_meta
                else -> throw NoWhenBranchMatchedException()
            }
            item.setTextColor(ContextCompat.getColor(view.context, textColorRes))
            if (iconRes != 0) {
                item.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
            }
            item.setOnClickListener(ActionClickListener(actionStyle, this, index, label))
            container.addView(item)
        }
    }
}
