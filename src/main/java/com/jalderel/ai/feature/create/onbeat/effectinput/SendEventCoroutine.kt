/*
 * Suspends until the view model's event channel accepts the given one-shot event.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

/** 把一条一次性事件发送到 ViewModel 的事件通道。 */
class SendEventCoroutine(
    private val model: OnbeatEffectInputViewModel,
    private val event: EffectInputListener,
) {
    suspend fun run() {
        model.eventChannel.send(event)
    }
}
