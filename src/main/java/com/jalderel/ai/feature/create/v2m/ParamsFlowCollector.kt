/*
 * Serves both params-activity flows, chosen by kind: 0 renders state into the binding, any other
 * value treats items as side effects and starts the next screen.
 */
package com.jalderel.ai.feature.create.v2m

import android.content.Intent
import com.jalderel.ai.mvi.SideEffect
import kotlinx.coroutines.flow.FlowCollector

class ParamsFlowCollector(
    private val activity: V2mParamsActivity,
    private val kind: Int,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        when (kind) {
            0 -> {
                // The cast is unchecked, so a non-V2mParamsState value with kind 0 throws
                // ClassCastException.
                val state = value as V2mParamsState
                // Name and duration are joined by three spaces, e.g. "clip" and "12s" show as
                // "clip   12s".
                activity.binding.tvVideoInfo.text =
                    "${state.videoName}   ${state.videoDuration}"
                activity.binding.tvStyle.text = state.style
            }

            else -> {
                val effect = value as SideEffect
                // Effects other than these two navigation cases are ignored.
                when (effect) {
                    is V2mParamsEffect.NavigateToChooseVideo -> activity.startActivity(
                        Intent(activity, V2mChooseVideoActivity::class.java),
                    )

                    is V2mParamsEffect.NavigateToFinal -> activity.startActivity(
                        Intent(activity, V2mFinalActivity::class.java),
                    )
                }
            }
        }
    }
}
