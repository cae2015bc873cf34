/*
 * Renders each params store state through a kind-0 ParamsFlowCollector while the activity is at
 * least STARTED, restarting on each return.
 */
package com.jalderel.ai.feature.create.v2m

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ParamsStateLifecycleCollector(
    private val activity: V2mParamsActivity,
) {
    suspend fun collect() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.paramsStore.state.collect(
                collector = ParamsFlowCollector(activity, kind = 0),
            )
        }
    }
}
