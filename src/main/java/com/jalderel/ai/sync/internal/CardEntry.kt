package com.jalderel.ai.sync.internal

import com.jalderel.ai.cache.CardId
import com.jalderel.ai.cache.PlayerVolumeController
import com.jalderel.ai.cache.TemplateData
import app.util.AppUtils

/**
 * 단일 카드의 metadata.
 *
 * lastObservedAt = 마지막 observe 시각.
 */
internal data class CardEntry(
    val cardId: CardId,
    val template: TemplateData,
    val visible: Boolean = false,
    val muted: Boolean = false,
    val status: AppUtils = IdleStatus,
    val handle: PlayerVolumeController? = null,
    val lastObservedAt: Long,
)
