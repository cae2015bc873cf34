/*
 * Inflates the lyrics layout for a track and verifies that its empty-state text, list container,
 * scroller and title exist with the expected types. It then wraps the root and the first three in
 * a FourSlotBinding, which is exposed as binding.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.FourSlotBinding
import androidx.viewbinding.ViewBindings
import com.jalderel.ai.R

class FastMusicTrackLyricsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    val binding: FourSlotBinding
    /**
     * A plain nullable property with no custom setter, so assigning it does not update any view.
     */
    var lyrics: String? = null

    init {
        // Inflated without attaching, so the returned root is the layout's own view, and the later
        // cast to ConstraintLayout relies on that.
        val root = LayoutInflater.from(context).inflate(R.layout.view_fast_music_track_lyrics, this, false)
        addView(root)
        // 按顺序校验布局中的必需子视图，缺失时抛出
        fun requireView(id: Int): View = ViewBindings.findChildViewById<View>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
        val emptyState = requireView(R.id.fastMusicTrackLyricsEmpty) as TextView
        val list = requireView(R.id.fastMusicTrackLyricsList) as LinearLayout
        val scroller = requireView(R.id.fastMusicTrackLyricsScroller) as NestedScrollView
        // The title is looked up only so that construction fails if it is missing or of the wrong
        // type, and it is not stored.
        requireView(R.id.fastMusicTrackLyricsTitle) as TextView
        binding = FourSlotBinding(
            root as ConstraintLayout,
            emptyState,
            list,
            scroller,
            19
        )
    }

    private companion object {
        const val DEFAULT_INDEX = 0
    }
}
