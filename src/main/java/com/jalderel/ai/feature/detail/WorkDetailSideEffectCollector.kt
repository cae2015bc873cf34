/*
 * Turns each side effect from the detail view model into a UI action on the activity. A share
 * effect opens a share drawer for the current work, and a remix effect starts another screen with
 * the work's id. Each emit finishes its action before the next effect is collected.
 */
package com.jalderel.ai.feature.detail

import android.content.Intent
import app.welratra.MvAppFactory
import com.jalderel.ai.adapter.payment.LambdaDispatcher
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.route.toApp
import kotlinx.coroutines.flow.FlowCollector

class WorkDetailSideEffectCollector(
    private val activity: WorkDetailActivity
) : FlowCollector<SideEffect> {
    override suspend fun emit(value: SideEffect) {
        // Effects of any other type match no branch and are dropped without any action.
        when (val effect = value) {
            is WorkDetailSideEffect.ShowShareDrawer -> {
                // Reading the lazy value forces the work id to be resolved if it has not been yet.
                val workId = activity.workIdLazy.value
                val shareUrl = "https://app.example/detail?id=$workId"
                val shareDrawer = MvAppFactory.newShareDrawer(
                    defaultsMask = 6,
                    title = effect.title,
                    cover = null,
                ).apply {
                    listener = LambdaDispatcher(
                        this@WorkDetailSideEffectCollector.activity,
                        effect.title,
                        shareUrl,
                        5,
                    )
                }

                // The drawer is shown through the activity's fragment manager under the tag
                // "share".
                shareDrawer.show(activity.supportFragmentManager, "share")
            }
            is WorkDetailSideEffect.NavigateToRemix -> {
                // The comparison is exact and case-sensitive, so any other value, including
                // lowercase "onbeat", selects the agent-create action.
                val action = if (effect.createType == "ONBEAT") {
                    "com.jalderel.ai.ACTION_ONBEAT_PARAMS"
                } else {
                    "com.jalderel.ai.ACTION_MV_AGENT_CREATE"
                }
                val intent = Intent(action).toApp(activity).apply {
                    // The receiving screen reads the work to remix from the "remix_item_id" extra.
                    putExtra("remix_item_id", effect.workId)
                }
                activity.startActivity(intent)
            }
        }
    }
}
