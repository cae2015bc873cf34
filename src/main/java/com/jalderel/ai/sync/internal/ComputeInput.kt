package com.jalderel.ai.sync.internal

import com.jalderel.ai.cache.CardId
import com.jalderel.ai.cache.ListPhase

/**
 * compute() 입력.
 */
internal data class ComputeInput(
    val entry: CardEntry,
    val listPhase: ListPhase,
    val scrollSuppression: Boolean,
    val selectedCardId: CardId?,
    val unselectedVolume: Float = 0f,
    val poolCanPromote: Boolean,
)
