/*
 * A clickable bar with a caption-sized title on the left and a chevron on the right, laid out with
 * constraints, that toggles an expanded flag for the creative brief. Each click flips expanded,
 * refreshes the chevron icon and the accessibility strings through updateExpandedState, and then
 * reports the new value to onExpandedChanged. The title text stays the unfold string the whole
 * time; only the icon and the accessibility strings follow the flag.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.jalderel.ai.R
import ui.TextViewUtils

class CreativeBriefFoldView(
  context: Context,
) : ConstraintLayout(context) {
  val titleView: TextView
  val chevronView: ImageView
  /**
   * A plain field with no setter logic: writing it does not update the chevron or the
   * accessibility text. Only a click, or the update posted in init, applies it.
   */
  var expanded: Boolean = false
  /**
   * Called after every click with the new value, after the view has already refreshed itself. It
   * is not called when code writes expanded directly.
   */
  var onExpandedChanged: ((Boolean) -> Unit)? = null

  init {
    titleView =
      TextView(context).apply {
        id = View.generateViewId()
        setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
        setTextColor(ContextCompat.getColor(context, R.color.fast_white_48))
        setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          resources.getDimension(R.dimen.fast_text_caption_1_size),
        )
        // The line height is in whole pixels from dimenPx, while the text size above keeps the
        // fractional dimension.
        TextViewUtils.setLineHeight(this, dimenPx(R.dimen.fast_text_caption_1_line_height))
        includeFontPadding = false
        // Fixed for the life of the view, since updateExpandedState never changes this text.
        setText(R.string.fast_creative_brief_unfold)
      }
    chevronView =
      ImageView(context).apply {
        id = View.generateViewId()
        setImageResource(R.drawable.ic_lucide_chevron_down)
        imageTintList = ContextCompat.getColorStateList(context, R.color.fast_white_100)
      }
    background = ContextCompat.getDrawable(context, R.drawable.bg_fast_creative_brief_fold)
    isClickable = true
    isFocusable = true
    // Width 0 means match constraints, so the title stretches between the start padding and the
    // chevron.
    addView(titleView, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT))
    addView(
      chevronView,
      ConstraintLayout.LayoutParams(
        dimenPx(R.dimen.fast_creative_brief_chevron_size),
        dimenPx(R.dimen.fast_creative_brief_chevron_size),
      ),
    )
    // clone copies the layout params of the children already added, so both views must be added
    // before this point. The edited set is then applied back to this layout.
    ConstraintSet().apply {
      clone(this@CreativeBriefFoldView)
      connect(
        titleView.id,
        ConstraintSet.START,
        ConstraintSet.PARENT_ID,
        ConstraintSet.START,
        dimenPx(R.dimen.fast_creative_brief_fold_padding_horizontal),
      )
      connect(titleView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
      connect(titleView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
      connect(
        titleView.id,
        ConstraintSet.END,
        chevronView.id,
        ConstraintSet.START,
        dimenPx(R.dimen.fast_space_xs),
      )
      connect(
        chevronView.id,
        ConstraintSet.END,
        ConstraintSet.PARENT_ID,
        ConstraintSet.END,
        dimenPx(R.dimen.fast_creative_brief_fold_padding_horizontal),
      )
      connect(chevronView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
      connect(chevronView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    }.applyTo(this)
    // Set here so the view has a description before the posted update runs. Because expanded is
    // still false at this point, this picks the unfold string.
    contentDescription =
      context.getString(if (expanded) R.string.fast_creative_brief_fold else R.string.fast_creative_brief_unfold)
    setOnClickListener {
      // The flag is flipped first so that both updateExpandedState and the callback see the new
      // value.
      expanded = !expanded
      updateExpandedState()
      onExpandedChanged?.invoke(expanded)
    }
    // Deferred so that a value written to expanded right after construction is shown once the post
    // runs. For a view that is not attached yet, that happens at attach time.
    post { updateExpandedState() }
  }

  private fun updateExpandedState() {
    val iconRes = if (expanded) R.drawable.ic_lucide_chevron_up else R.drawable.ic_lucide_chevron_down
    chevronView.setImageResource(iconRes)
    contentDescription = context.getString(
      if (expanded) R.string.fast_creative_brief_fold else R.string.fast_creative_brief_unfold,
    )
    ViewCompat.setStateDescription(this, if (expanded) context.getString(R.string.fast_workspace_prompt_expanded) else context.getString(R.string.fast_workspace_prompt_collapsed))
  }

  /**
   * Converts a dimension resource to whole pixels with getDimensionPixelSize, which rounds the
   * value and keeps any nonzero size at least one pixel.
   */
  fun dimenPx(dimenRes: Int): Int =
    resources.getDimensionPixelSize(dimenRes)
}
