package ui

import android.view.LayoutInflater
import android.view.ViewGroup
import com.jalderel.ai.R
import v4.WorkViewHolder

/** Builds the list card holders that several lists share. */
object ViewHolderFactories {
    /** A [WorkViewHolder] over a new item_work_card; null callbacks hide their buttons. */
    @JvmStatic
    fun createWorkViewHolder(
        parent: ViewGroup,
        onClick: (String, String) -> Unit,
        onLike: (String) -> Any?,
        onPlay: ((String) -> Any?)?,
        onMore: ((String) -> Any?)?,
        onMenu: ((String, String) -> Unit)?,
    ): WorkViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_work_card, parent, false)
        return WorkViewHolder(view, onClick, onLike, onPlay, onMore, onMenu)
    }
}
