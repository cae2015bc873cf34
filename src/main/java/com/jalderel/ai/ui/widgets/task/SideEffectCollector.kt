/*
 * Turns task center side effects into navigation or toasts. A navigate effect is matched against
 * the store's current task list by id. The matching task picks a route from its agent policy and
 * create type. The app navigator then opens that route, or a coming-soon toast appears when there
 * is no route. A toast effect shows its message, and any other effect is ignored.
 */
package com.jalderel.ai.ui.widgets.task

import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.briviren.BriviRenDraftPolicy
import com.jalderel.ai.spec.route.Route
import kotlinx.coroutines.flow.FlowCollector
import app.navigation.Navigator

class SideEffectCollector(val screen: TaskCenterView) : FlowCollector<SideEffect> {
    override suspend fun emit(value: SideEffect) {
        if (value is TaskCenterSideEffect.NavigateToResult) {
            val taskId = value.taskId
            val rootView = screen.root
            // Reads the latest state snapshot, so if no task has this id the effect is dropped
            // with no feedback.
            val task = screen.store.state.value.tasks.firstOrNull { it.taskId == taskId }
            if (task != null) {
                val route: Route? =
                    if (BriviRenDraftPolicy.isBriviRen(task.agentScheme, task.ext)) {
                        Route.BriviRenTask(task.taskId)
                    } else {
                        // createType is trimmed first, so " 3 " and "onbeat_effect" both give
                        // effects_agent, while an empty or unknown value falls back to mv_agent.
                        val agentKey: String = when (task.createType.trim()) {
                            "1" -> "vm_agent"
                            "2" -> "mc_agent"
                            "3", "onbeat_effect" -> "effects_agent"
                            else -> "mv_agent"
                        }

                        // mc_agent 暂未开放：无路由，提示 coming soon
                        if (agentKey == "mc_agent")
                            null
                        else
                            Route.ResumeAgentSession(
                                task.taskId,
                                agentKey,
                                task.mode,
                                task.createType,
                            )
                    }
                if (route != null) (screen.appRouter as Navigator).navigate(rootView.context, route)
                else Toast.makeText(rootView.context, R.string.task_coming_soon, Toast.LENGTH_SHORT)
                    .show()
            }
        } else if (value is TaskCenterSideEffect.ShowToast) {
            Toast.makeText(screen.root.context, value.message, Toast.LENGTH_SHORT).show()
        }
    }
}
