/*
 * Shows one visual-style detail as a one-line title over caption text that starts clamped to two
 * lines with an ellipsis. A chevron appears only when the text would need more than two lines.
 * bind resets the view to collapsed and non-expandable, localizes four known English labels and
 * sets a minimum height. It then runs updateExpandability once the detail has a measured width,
 * either at once or after its next layout. updateExpandability measures the text at that width and
 * switches the chevron, clickability and accessibility strings on or off. A click, when allowed,
 * toggles between the full text and the two-line clamp.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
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

class VisualStyleDetailView(
  context: Context,
) : ConstraintLayout(context) {
  val titleView: TextView
  val detailView: TextView
  val chevronView: ImageView
  /**
   * Set only by updateExpandability. The click listener ignores clicks while this is false.
   */
  var expandable: Boolean = false
  /**
   * Reset to false by bind. After each click, the detail's line limit and the chevron's rotation
   * follow this flag.
   */
  var expanded: Boolean = false

  init {
    titleView = TextView(context).apply {
      id = View.generateViewId()
      setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
      setTextColor(ContextCompat.getColor(context, R.color.fast_white_100))
      setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_body_1_size))
      TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(R.dimen.fast_text_body_1_line_height))
      includeFontPadding = false
      maxLines = 1
    }
    detailView = TextView(context).apply {
      id = View.generateViewId()
      setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
      setTextColor(ContextCompat.getColor(context, R.color.fast_white_48))
      setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_caption_1_size))
      TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(R.dimen.fast_text_caption_1_line_height))
      includeFontPadding = false
      // Only the ellipsis mode is set here. The two-line limit is applied by bind.
      ellipsize = TextUtils.TruncateAt.END
    }
    chevronView = ImageView(context).apply {
      id = View.generateViewId()
      setImageResource(R.drawable.ic_lucide_chevron_down)
      imageTintList = ContextCompat.getColorStateList(context, R.color.fast_white_100)
      visibility = View.GONE
    }
    background = ContextCompat.getDrawable(context, R.drawable.bg_fast_visual_style_detail)
    addView(titleView, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT))
    addView(detailView, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT))
    addView(chevronView, ConstraintLayout.LayoutParams(dpToPx(16), dpToPx(16)))
    // The title sits 8dp from the top between 12dp side margins and ends 4dp before the chevron.
    // The detail is pinned 34dp from the top rather than chained below the title, so a change in
    // the title's height does not move it.
    val constraintSet = ConstraintSet()
    constraintSet.clone(this)
    constraintSet.connect(titleView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dpToPx(12))
    constraintSet.connect(titleView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(8))
    constraintSet.connect(titleView.id, ConstraintSet.END, chevronView.id, ConstraintSet.START, dpToPx(4))
    constraintSet.connect(chevronView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(8))
    constraintSet.connect(chevronView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dpToPx(12))
    constraintSet.connect(detailView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dpToPx(12))
    constraintSet.connect(detailView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(34))
    constraintSet.connect(detailView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dpToPx(12))
    // The detail's height is set to wrap content, so it grows when expanding lifts the line limit.
    constraintSet.getConstraint(detailView.id).layout.mHeight = ConstraintSet.WRAP_CONTENT
    constraintSet.applyTo(this)
    // Bottom padding leaves 8dp below the detail text. Apart from that, the view height is held at
    // least at the minimum set by bind.
    setPadding(0, 0, 0, dpToPx(8))
    setOnClickListener {
      // Clicks do nothing unless updateExpandability found that the text needs more than two
      // lines.
      if (!expandable) return@setOnClickListener
      expanded = !expanded
      // Int.MAX_VALUE removes the limit. Collapsing restores the same two-line clamp and ellipsis
      // that bind sets.
      detailView.maxLines = if (expanded) Int.MAX_VALUE else 2
      detailView.ellipsize = if (expanded) null else TextUtils.TruncateAt.END
      // A 180-degree turn makes the down chevron point up; the drawable itself is never swapped.
      chevronView.rotation = if (expanded) 180f else 0f
      // Runs the measurement again after the new line limit is laid out, which also refreshes the
      // state description to expanded or collapsed.
      post { updateExpandability() }
    }
  }

  /**
   * Each call fully resets the expand state, so a reused view does not keep the expanded state or
   * chevron of the previous detail.
   */
  fun bind(
    detail: ContentDetail2,
    minimumHeight: Int?,
  ) {
    // Only these four exact English labels are mapped to localized strings; any other label is
    // shown as given.
    titleView.text = when (detail.label) {
      "Common style block" -> context.getString(R.string.fast_visual_style_common_style_block)
      "Rationale" -> context.getString(R.string.fast_visual_style_rationale)
      "Lighting" -> context.getString(R.string.fast_visual_style_lighting)
      "Texture" -> context.getString(R.string.fast_visual_style_texture)
      else -> detail.label
    }
    detailView.text = detail.value
    // The height is in dp and truncated to pixels. With a null minimumHeight at density 2.0, the
    // common style block gets 152px and any other label gets 180px.
    this.minimumHeight = dpToPx(minimumHeight ?: if (detail.label == "Common style block") 76 else 90)
    expanded = false
    expandable = false
    detailView.maxLines = 2
    detailView.ellipsize = TextUtils.TruncateAt.END
    chevronView.visibility = View.GONE
    // The view stays not clickable until updateExpandability finds that the text overflows.
    isClickable = false
    isFocusable = false
    // When the detail already has a valid size, it is measured now. Otherwise the check waits for
    // the next layout, because a width of 0 would make updateExpandability report the detail as
    // not expandable.
    if (detailView.isLaidOut && !detailView.isLayoutRequested) {
      updateExpandability()
    } else {
      detailView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
          v: View, left: Int, top: Int, right: Int, bottom: Int,
          oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
        ) {
          // The listener removes itself on its first call, so the check runs once per bind and not
          // on every later layout.
          v.removeOnLayoutChangeListener(this)
          updateExpandability()
        }
      })
    }
  }

  private fun updateExpandability() {
    val text = detailView.text?.toString().orEmpty()
    // The width inside the detail's own padding, which is the width its text wraps to.
    val availableWidth = detailView.width - detailView.paddingLeft - detailView.paddingRight
    // The detail is expandable only when its text needs more than two lines.
    expandable = if (text.isEmpty() || availableWidth <= 0) {
      false
    } else {
      // Built with the detail's paint, line spacing and font padding, so the line count matches
      // what the TextView would render without a line limit.
      val layout = StaticLayout.Builder
        .obtain(text, 0, text.length, detailView.paint, availableWidth)
        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
        .setLineSpacing(detailView.lineSpacingExtra, detailView.lineSpacingMultiplier)
        .setIncludePad(detailView.includeFontPadding)
        .build()
      layout.lineCount > 2
    }
    chevronView.visibility = if (expandable) View.VISIBLE else View.GONE
    isClickable = expandable
    isFocusable = expandable
    // When expandable, the description names the title for the expand action. Otherwise it reads
    // the title and the detail text joined by a comma.
    contentDescription = if (expandable) {
      context.getString(R.string.fast_visual_style_expand_detail, titleView.text)
    } else {
      listOf(titleView.text, detailView.text).joinToString(", ")
    }
    ViewCompat.setStateDescription(
      this,
      if (expandable) {
        context.getString(
          if (expanded) R.string.fast_workspace_prompt_expanded else R.string.fast_workspace_prompt_collapsed,
        )
      } else {
        // null clears any state description left over from an earlier expandable bind.
        null
      },
    )
  }

  /**
   * Truncates rather than rounds: 12dp at density 2.625 gives 31.5, which is stored as 31px.
   */
  private fun dpToPx(value: Int): Int =
    (value * resources.displayMetrics.density).toInt()
}
