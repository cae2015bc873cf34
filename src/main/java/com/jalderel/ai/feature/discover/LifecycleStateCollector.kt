package com.jalderel.ai.feature.discover

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Fragment 生命周期内的状态收集器。
 *
 * 在 viewLifecycleOwner 处于 STARTED 时通过 repeatOnLifecycle 重复执行收集。
 */
internal class LifecycleStateCollector(private val fragment: DiscoverFragment) {
    /**
     * 开始收集状态
     */
    suspend fun collect() {
        // Collection restarts each time the view reaches STARTED and is cancelled when it falls
        // below STARTED.
        fragment.viewLifecycleOwner.repeatOnLifecycle(
            Lifecycle.State.STARTED,
        ) { CollectCommandsJob(fragment = fragment).execute() }
    }
}
