package com.jalderel.ai.ui.widgets.music

import kotlinx.coroutines.CoroutineScope

/**
 * 遍历并观察来自 Store 的指令流 (Command Flow)。
 * 将指令分发给 [CommandCollector] 处理。
 */
class CommandObserver(
    private val fragment: MusicPickerFragment
) {
    suspend fun run(scope: CoroutineScope) {
        val store = fragment.store
        // Suspends until the flow ends or the caller is cancelled. Commands reach one collector in
        // order.
        store.commands.collect(CommandCollector(scope, fragment))
    }
}
