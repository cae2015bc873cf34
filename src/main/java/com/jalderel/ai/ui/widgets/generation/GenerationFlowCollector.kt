/*
 * One FlowCollector serves two flows, picked by a scope code fixed at construction. Scope 0 casts
 * each value to GenerationState and redraws the step navigator, the action row and the stage
 * title. Any other scope casts the value to SideEffect and runs a one-off action: navigation, a
 * toast or opening the task center. A value of the wrong type for the scope throws
 * ClassCastException at the cast.
 */
package com.jalderel.ai.ui.widgets.generation

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.ui.widgets.step.StepNavigatorView
import com.jalderel.ai.ui.widgets.task.TaskCenterActivity
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.flow.FlowCollector
import steps.StepConfig

internal class GenerationFlowCollector(
    private val activity: BaseGenerationActivity,
    private val scope: Int,
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        when (scope) {
            STATE_SCOPE -> render(value as GenerationState)
            else -> handle(value as SideEffect)
        }
    }

    private fun render(state: GenerationState) {
        val stages = state.stages
        val currentIndex = state.activeStageIndex
        val selectedIndex = state.viewingStageIndex
        val stageCount = stages.size
        // Each stage entry is its own step item.
        val steps = ArrayList<Any>(stages.size)
        val iterator = stages.iterator()
        while (iterator.hasNext()) {
            steps.add(iterator.next())
        }
        // The navigator gets the viewed index and the completed indices as a set, which drops any
        // duplicate index.
        val config = StepConfig(stageCount, steps)
        (activity.binding.t as StepNavigatorView).update(config, selectedIndex, state.getCompletedStageIndices().toSet())
        // The whole row is hidden when viewing an earlier stage than the active one, or in auto
        // mode; for example, viewing stage 1 while stage 3 is active hides it whatever the status.
        if (selectedIndex < currentIndex || state.autoMode) {
            (activity.binding.d as LinearLayout).visibility = View.GONE
        } else {
            // The row and button r show once the viewed stage is completed or failed; button i
            // shows only when it completed, so a failed stage shows r alone.
            val finished = state.getViewingStageStatus() == StageStatus.COMPLETED ||
                state.getViewingStageStatus() == StageStatus.FAILED
            (activity.binding.d as LinearLayout).visibility = if (finished) View.VISIBLE else View.GONE
            (activity.binding.r as MaterialButton).visibility = if (finished) View.VISIBLE else View.GONE
            (activity.binding.i as MaterialButton).visibility =
                if (state.getViewingStageStatus() != StageStatus.COMPLETED) View.GONE else View.VISIBLE
            // Continue stays visible on a completed last stage, where it leads to the result.
            // It is hidden only when the current index is past the last stage.
            if (currentIndex > stages.size - 1) {
                (activity.binding.i as MaterialButton).visibility = View.GONE
            }
            (activity.binding.i as MaterialButton).text = "Continue"
        }
        val stageTitle = activity.binding.u as TextView
        // The viewed stage's text is its title; an index off the list shows none.
        stageTitle.text = stages.getOrNull(selectedIndex)?.toString().orEmpty()
    }

    private fun handle(effect: SideEffect) {
        // The when has no else branch, so effect types not listed here are ignored.
        when (effect) {
            is GenerationSideEffect.NavigateToResult -> {
                effect.taskId
                activity.openResult()
            }
            is GenerationSideEffect.ShowError -> {
                Toast.makeText(activity, effect.message, Toast.LENGTH_SHORT).show()
            }
            is GenerationSideEffect.OpenTaskCenter -> {
                // This is the same launch as the click listener's code 0, with the "all" task
                // filter extra.
                val intent = Intent(activity, TaskCenterActivity::class.java)
                intent.putExtra("task_filter", "all")
                activity.startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * These are the codes the state and side-effect collection functions pass; any value other
         * than STATE_SCOPE selects side-effect handling.
         */
        const val STATE_SCOPE = 0
        const val SIDE_EFFECT_SCOPE = 1
    }
}
