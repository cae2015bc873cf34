/*
 * Routes the params store's side effects to a kind-1 ParamsFlowCollector while the activity is at
 * least STARTED, pausing below that state.
 */
package com.jalderel.ai.feature.create.v2m

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ParamsSideEffectLifecycleCollector(
    private val activity: V2mParamsActivity,
) {
    suspend fun collect() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.paramsStore.sideEffects.collect(
                collector = ParamsFlowCollector(activity, kind = 1),
            )
        }
    }
}
