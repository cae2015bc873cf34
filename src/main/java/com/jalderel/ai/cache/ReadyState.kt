package com.jalderel.ai.cache

/** Player 已就绪，附带当前音量。 */
data class Ready(val handle: PlayerHandle, val volume: Float) : PipelineState()
