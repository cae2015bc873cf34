package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.card.MaterialCardView

/** Views of item_song_card (a Discover song chart card); [kind] records which layout built it. */
class SongCardBinding(
    private val rootView: MaterialCardView,
    val ivCover: ImageView,
    val tvArtist: TextView,
    val tvRank: TextView,
    val tvRemixCount: TextView,
    val tvSongName: TextView,
    val kind: Int,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
