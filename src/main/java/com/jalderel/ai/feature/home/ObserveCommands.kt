package com.jalderel.ai.feature.home

/**
 * 订阅页面 ViewModel 的一次性命令，并把每条命令交给当前 Fragment 处理。
 */
internal suspend fun HomeFragment.observeCommands() {
    // Commands are handed to commandCollector one at a time, in emission order.
    store.commands.collect(HomeCommandCollector(this))
}
