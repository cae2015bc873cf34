/*
 * Fetches one page of effect videos from the discover service and merges it into the view model's
 * state. On success it replaces the template list and resolves the selection again against the new
 * list. Both outcomes clear isTemplatesLoading, and a failure also dispatches a ShowToast event.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import android.util.Log
import com.jalderel.ai.R

/** 拉取模板列表：优先沿用已选模板（按 id 在新列表中匹配），否则沿用原选中项，再否则选首个。
 * 失败时结束加载态并 toast。 */
class LoadTemplatesCoroutine(
    private val model: OnbeatEffectInputViewModel,
) {
    suspend fun run() {
        model.discoverService
            .listEffectVideos(null, 20, emptyList())
            .onSuccess { page ->
                var state = model.state.value
                // compareAndSet writes only if the state is unchanged since it was read; otherwise
                // the loop rereads the state and recomputes the selection, so concurrent updates
                // are not overwritten.
                while (true) {
                    val preferred = state.selectedEffect?.id?.let { id -> page.list.find { it.id == id } }
                    // For example, with id 7 selected, a page containing id 7 swaps in the fresh
                    // object. A page without id 7 keeps the old object even though it is absent
                    // from templates. With nothing selected, an empty page leaves null.
                    val selected = preferred ?: state.selectedEffect ?: page.list.firstOrNull()
                    if (model.state.compareAndSet(state, state.copy(
                            selectedEffect = selected,
                            templates = page.list,
                            isTemplatesLoading = false,
                        ),
                    )) {
                        break
                    }
                    state = model.state.value
                }
            }
            .onFailure { e ->
                Log.e("OnbeatEffectInput", "load templates failed: ${e.message}", e)
                var state = model.state.value
                while (true) {
                    if (model.state.compareAndSet(state, state.copy(isTemplatesLoading = false))) break
                    state = model.state.value
                }
                model.dispatch(ShowToast(R.string.onbeat_effect_load_failed, null))
            }
    }
}
