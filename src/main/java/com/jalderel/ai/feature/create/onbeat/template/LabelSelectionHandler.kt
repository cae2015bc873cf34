/*
 * Card callback that edits the activity's cardIds set: mode 0 adds the card, and any other mode
 * removes it.
 */
package com.jalderel.ai.feature.create.onbeat.template

import com.jalderel.ai.cache.CardId

private class LabelSelectionHandler(
    private val activity: OnbeatTemplateActivity,
    private val mode: Int,
) : (CardId) -> Unit {
    override fun invoke(cardId: CardId) {
        when (mode) {
            0 -> activity.cardIds.add(cardId)
            else -> activity.cardIds.remove(cardId)
        }
    }
}
