package v4

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.jalderel.ai.R
import com.jalderel.ai.feature.discover.WorkCard

/**
 * A work card of a feed or search list: cover, duration, creator and like count. A tap on the
 * card hands (id, createType) to [onClick]; the like button hands the id to [onLike]; the play,
 * more and menu buttons show only when their callback is given.
 */
class WorkViewHolder(
    view: View,
    private val onClick: (String, String) -> Unit,
    private val onLike: (String) -> Any?,
    private val onPlay: ((String) -> Any?)?,
    private val onMore: ((String) -> Any?)?,
    private val onMenu: ((String, String) -> Unit)?,
) : RecyclerView.ViewHolder(view) {
    private val cover: ImageView = view.findViewById(R.id.iv_cover)
    private val duration: TextView = view.findViewById(R.id.tv_duration)
    private val creator: TextView = view.findViewById(R.id.tv_creator)
    private val likeCount: TextView = view.findViewById(R.id.tv_like_count)
    private val like: View = view.findViewById(R.id.btn_like)
    private val play: View = view.findViewById(R.id.btn_play)
    private val more: View = view.findViewById(R.id.btn_more)
    private val menu: View = view.findViewById(R.id.btn_menu)

    fun bind(card: WorkCard) {
        cover.load(card.thumbnailUrl)
        duration.text = card.duration
        creator.text = card.creatorName
        likeCount.text = card.formatLikeCount()
        like.isSelected = card.isLiked
        itemView.setOnClickListener { onClick(card.id, card.createType) }
        like.setOnClickListener { onLike(card.id) }
        play.visibility = if (onPlay != null) View.VISIBLE else View.GONE
        play.setOnClickListener { onPlay?.invoke(card.id) }
        more.visibility = if (onMore != null) View.VISIBLE else View.GONE
        more.setOnClickListener { onMore?.invoke(card.id) }
        menu.visibility = if (onMenu != null) View.VISIBLE else View.GONE
        menu.setOnClickListener { onMenu?.invoke(card.id, card.createType) }
    }
}
