/*
 * Draws a row of equal-width step segments and keeps each segment's status and tap handling in
 * sync with the caller's state. Callers push state through update, which rebuilds the segment
 * views only when the step count changes and restyles every segment on each call. Taps on current
 * or completed segments report the step index through onSelect, which setOnStepClickListener
 * assigns.
 */
package com.jalderel.ai.ui.widgets.step

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jalderel.ai.R
import steps.StepConfig
import steps.StepStatus
import steps.StepView

class StepNavigatorView constructor(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs, 0) {

    private val stepContainer: LinearLayout
    private val stepViews = mutableListOf<StepView>()
    /**
     * Only update writes this, so reading it before the first update throws.
     */
    private lateinit var completedSteps: Set<Int>
    @JvmField var onSelect: ((Int) -> Unit)? = null

    init {
        stepContainer = LayoutInflater.from(context)
            .inflate(R.layout.view_step_navigator, this, true)
            .findViewById(R.id.step_container)
    }

    fun setOnStepClickListener(listener: (Int) -> Unit) {
        this.onSelect = listener
    }

    fun update(config: StepConfig, currentStep: Int, completed: Set<Int>) {
        this.completedSteps = completed

        // Rebuild the step views only when the number of steps changes
        if (stepViews.size != config.count) {
            stepContainer.removeAllViews()
            stepViews.clear()
            config.labels.forEachIndexed { index, _ ->
                val stepView = StepView(context).apply {
                    // Zero width plus weight 1 splits the row evenly; with density 2.0 each bar is
                    // 12 px tall with 4 px margins on each side.
                    val lp = LinearLayout.LayoutParams(0,
                        (6 * resources.displayMetrics.density).toInt())
                    lp.weight = 1f
                    lp.marginStart = (2 * resources.displayMetrics.density).toInt()
                    lp.marginEnd = (2 * resources.displayMetrics.density).toInt()
                    layoutParams = lp
                }
                stepViews.add(stepView)
                stepContainer.addView(stepView)
            }
        }

        stepViews.forEachIndexed { index, stepView ->
            val isCurrent = index == currentStep
            val isCompleted = completed.contains(index)
            val isClickable = isCompleted || isCurrent

            // Current wins over completed, so a step in both states shows as CURRENT.
            stepView.status = when {
                isCurrent -> StepStatus.CURRENT
                isCompleted -> StepStatus.COMPLETED
                else -> StepStatus.PENDING
            }
            stepView.invalidate()

            // Pending steps get a null listener, so tapping them never calls onSelect.
            stepView.setOnClickListener(
                if (isClickable) View.OnClickListener { onSelect?.invoke(index) }
                else null
            )
        }
    }
}
