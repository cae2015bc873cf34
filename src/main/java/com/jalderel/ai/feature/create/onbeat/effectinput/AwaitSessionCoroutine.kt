/*
 * Asks the view model's session repository to refresh the profile and ignores the result.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

/** submit 成功后独立刷新会话，不阻塞主流程。 */
class AwaitSessionCoroutine(
    private val model: OnbeatEffectInputViewModel,
) {
    suspend fun run() {
        // 失败静默：结果被忽略。
        model.sessionRepo.refreshProfile()
    }
}
