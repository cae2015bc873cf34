/*
 * Builds a CreateRequest.Onbeat from the template and a state snapshot supplied by the caller,
 * submits it through aiService, and reports the outcome to the view model. Both branches clear
 * isSubmitting with the same compare-and-set retry loop before dispatching exactly one event.
 * Because the request reads from the snapshot s, state changes during the submit do not alter what
 * is sent or where navigation goes.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import android.util.Log
import com.jalderel.ai.R
import com.jalderel.ai.spec.ai.CreateRequest
import com.jalderel.ai.spec.discover.EffectVideo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 提交特效生成任务：成功时独立刷新会话、结束提交态并跳转 generation；失败时结束提交态并 toast。
 *
 * [effectivePrompt] 为最终提交的 prompt，由调用方传入。 */
class SubmitEffectCoroutine(
    private val effect: EffectVideo,
    private val model: OnbeatEffectInputViewModel,
    private val s: EffectInputState,
    private val effectivePrompt: String,
) {
    suspend fun run(scope: CoroutineScope) {
        // A blank cover URL yields an empty list, and that same list goes into both the request
        // and the navigation event.
        val coverList = listOf(effect.coverUrl).filter { it.isNotBlank() }
        val request = CreateRequest.Onbeat(
            templateId = effect.id.toString(),
            musicId = s.musicId ?: effect.musicId,
            imageUrls = coverList,
            prompt = effectivePrompt,
            isPublic = s.visibility == Visibility.PUBLIC,
            removeWatermark = s.removeWatermark,
            mode = s.mode.name.lowercase(),
        )
        model.aiService.submit(request)
            .onSuccess { result ->
                // 独立刷新会话，不阻塞后续跳转。
                scope.launch { AwaitSessionCoroutine(model).run() }
                var state = model.state.value
                while (true) {
                    if (model.state.compareAndSet(state, state.copy(isSubmitting = false))) break
                    state = model.state.value
                }
                // The returned taskId becomes flowUuid, and the other fields repeat what was
                // submitted.
                model.dispatch(
                    NavigateToGeneration(
                        flowUuid = result.taskId,
                        templateId = effect.id.toString(),
                        imageUrls = coverList,
                        prompt = effectivePrompt,
                        musicId = s.musicId ?: effect.musicId,
                    ),
                )
            }
            .onFailure { e ->
                Log.e("OnbeatEffectInput", "submit failed: ${e.message}", e)
                // message 直接作为 toast 参数。
                var state = model.state.value
                while (true) {
                    if (model.state.compareAndSet(state, state.copy(isSubmitting = false))) break
                    state = model.state.value
                }
                // A null exception message is passed as the literal text unknown.
                model.dispatch(ShowToast(R.string.onbeat_effect_create_failed, e.message ?: "unknown"))
            }
    }
}
