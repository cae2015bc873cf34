package com.jalderel.ai.feature.home

import com.jalderel.ai.SwitchLambda

/**
 * 增量释放调度器。
 */
class IncrementalReleaseQueue(
    val scheduler: SwitchLambda
)
