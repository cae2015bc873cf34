package com.jalderel.ai.sync.internal

import com.jalderel.ai.cache.CardId
import com.jalderel.ai.cache.ListPhase

/**
 * compute() 입력.
 */
internal data class ComputeInput(
    val card: CardEntry,
    val listPhase: ListPhase,
    val scrolling: Boolean,
    val focusedCardId: CardId?,
    val unselectedVolume: Float = 0f,
    val slotHeld: Boolean,
)
