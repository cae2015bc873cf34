/*
 * Applies flow values to a PreviewHostFragment's views; mode decides how each value is read. Mode
 * 0 takes an MvStage, moves the pager to the matching page without animation, and redraws the step
 * label and a row of bars with one bar active. Any other mode takes an Int and only grows the
 * adapter's page count. Both paths read the host's binding and adapter, so they must run while its
 * view exists.
 */
package com.jalderel.ai.feature.create.mv.generation.preview

import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.MvStage
import kotlinx.coroutines.flow.FlowCollector

internal class StepCollector(
    private val host: PreviewHostFragment,
    private val mode: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                // Example: a stage whose step() is 3 targets index 2; with only 2 pages present,
                // it is clamped to page 1.
                val rawIndex: Int = (value as MvStage).step() - 1
                val currentStage = host
                val adapter = currentStage.pagerAdapter
                val pageCount = adapter?.itemCount ?: 1  // pages present so far = adapter count
                val pageIndex = rawIndex.coerceIn(0, pageCount - 1)
                val currentItem = currentStage.binding!!.stagePager.currentItem
                if (currentItem != pageIndex) currentStage.binding!!.stagePager.setCurrentItem(pageIndex, false)
                // If the page has no entry in stageIndexMap, the method returns with the label and
                // bars unchanged.
                val stageIndex: Int = currentStage.stageIndexMap[pageIndex] ?: return

                val totalStages = MvStage.entries.size
                currentStage.binding!!.stepIndicator.stepLabel.text = currentStage.getString(R.string.mv_step_n_of_total, stageIndex + 1, totalStages)

                val barContainer = currentStage.binding!!.stepIndicator.barContainer
                val context = currentStage.requireContext()
                // Bars are rebuilt only when their count differs from the stage count, so later
                // emissions only recolour them.
                if (barContainer.childCount != totalStages) {
                    barContainer.removeAllViews()
                    // Each bar is 3dp high, with equal widths through weight 1 and 4dp gaps; the
                    // last bar has no end margin.
                    val heightPx = (3 * currentStage.resources.displayMetrics.density).toInt()
                    val marginPx = (4 * currentStage.resources.displayMetrics.density).toInt()
                    for (i in 0 until totalStages) {
                        val params = LinearLayout.LayoutParams(0, heightPx, 1f)
                        if (i < totalStages - 1) params.marginEnd = marginPx
                        barContainer.addView(View(context).apply { layoutParams = params })
                    }
                }
                var i = 0
                val childCount = barContainer.childCount
                while (i < childCount) {
                    val resId = if (i == stageIndex) R.drawable.bg_step_bar_active else R.drawable.bg_step_bar_inactive
                    barContainer.getChildAt(i).background = ContextCompat.getDrawable(context, resId)
                    ++i
                }
            }
            else -> {
                val visibleCount = value as Int
                val adapter = host.pagerAdapter
                if (adapter != null) {
                    // The count is clamped to between 1 and the stage count. A smaller count never
                    // removes pages, and only the added range is reported as inserted.
                    val count = visibleCount.coerceIn(1, MvStage.entries.size)
                    val oldCount = adapter.itemCount
                    if (count > oldCount) {
                        adapter.itemCount = count
                        adapter.notifyItemRangeInserted(oldCount, count - oldCount)
                    }
                }
            }
        }
    }
}
