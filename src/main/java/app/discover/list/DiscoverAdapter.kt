/*
 * Shows Work, Song and Template cards in one list. getItemViewType picks an integer type from each
 * item's class. onCreateViewHolder builds the matching holder through factory helpers, wired with
 * the adapter's click callbacks. onBindViewHolder then casts the item at that position to the card
 * class the holder expects. The type numbers must agree across these methods.
 */
package app.discover.list

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ui.ViewHolderFactories
import v4.SongCardViewHolder
import v4.TemplateCardViewHolder
import v4.WorkViewHolder
import app.shared.SharedHelpers
import app.util.AppUtils
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback
import com.jalderel.ai.feature.discover.DiscoverIntentHandler
import com.jalderel.ai.feature.discover.SongCard
import com.jalderel.ai.feature.discover.TemplateCard
import com.jalderel.ai.feature.discover.WorkCard
import com.jalderel.ai.feature.discover.WorkIntentSender

/**
 * Multi-type [ListAdapter] for the Discover list (WorkCard | SongCard | TemplateCard).
 *
 * Each view type hands its click callbacks to the matching ViewHolder, which binds directly
 * to [WorkCard], [SongCard], or [TemplateCard].
 */
class DiscoverAdapter(
    val onWorkClick: WorkIntentSender,
    val onSongClick: DiscoverIntentHandler,
    val onTemplateClick: DiscoverIntentHandler,
    val onLikeToggle: DiscoverIntentHandler,
    val onPlayClick: DiscoverIntentHandler?,
    val onMoreClick: DiscoverIntentHandler?,
    val onWorkMenuClick: WorkIntentSender?,
) : ListAdapter<Any, RecyclerView.ViewHolder>(MultiTypeDiffCallback(16)) {

    override fun getItemViewType(position: Int): Int {
        // Items of any other class also get type 0, so they get a work holder.
        return when (getItem(position)) {
            is WorkCard     -> 0
            is SongCard     -> 1
            is TemplateCard -> 2
            else            -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // These cases must match the numbers from getItemViewType. Any other value throws.
        return when (viewType) {
            // Only the work holder gets the like, play, more and menu callbacks, including the
            // nullable ones.
            0 -> ViewHolderFactories.createWorkViewHolder(parent, onWorkClick, onLikeToggle, onPlayClick, onMoreClick, onWorkMenuClick)
            1 -> AppUtils.createSongCardViewHolder(parent, onSongClick)
            2 -> SharedHelpers.createTemplateCardHolder(parent, onTemplateClick)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder's class rather than the view type, so each cast relies on
        // getItemViewType having chosen this holder for the item. A holder of any other class is
        // left unbound.
        when (holder) {
            is WorkViewHolder     -> holder.bind(getItem(position) as WorkCard)
            is SongCardViewHolder     -> holder.bind(getItem(position) as SongCard)
            is TemplateCardViewHolder -> holder.bind(getItem(position) as TemplateCard)
        }
    }
}
