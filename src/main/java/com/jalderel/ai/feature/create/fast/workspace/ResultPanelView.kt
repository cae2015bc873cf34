package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.widget.LinearLayout

/**
 * A panel of result cards: [currentCards] as last bound, [onMediaPreview] for a card's preview and
 * [onFeedback] for its thumbs (true up, false down); ToggleCallback forwards a card's taps to them.
 */
open class ResultPanelView(context: Context) : LinearLayout(context) {
    @JvmField
    var onMediaPreview: ((FastWorkspaceContentCard, List<FastWorkspaceContentCard>) -> Unit)? = null

    @JvmField
    var currentCards: List<FastWorkspaceContentCard> = emptyList()

    @JvmField
    var onFeedback: ((FastWorkspaceContentCard, Boolean) -> Unit)? = null
}
