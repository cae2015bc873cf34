/*
 * A RecyclerView holder that exposes its item view as a FastMessagePartsView, so callers need no
 * cast.
 */
package com.jalderel.ai.feature.create.fast.agent

import androidx.recyclerview.widget.RecyclerView

class MessageViewHolder(view: FastMessagePartsView) : RecyclerView.ViewHolder(view) {
    val rowView: FastMessagePartsView = view
}
