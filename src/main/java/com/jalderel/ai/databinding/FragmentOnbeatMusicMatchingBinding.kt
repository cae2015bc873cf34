/*
 * Inflates the onbeat music matching step and holds its clip PlayerView, segment list, progress
 * bar, confirm button and step footer. StepFooter only groups the footer's four views, and the
 * material generation step's binding reuses it.
 */
package com.jalderel.ai.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of fragment_onbeat_music_matching: clip preview, segment list, confirm and the 3-step footer. */
class FragmentOnbeatMusicMatchingBinding(
    private val rootView: View,
    val playerView: PlayerView,
    val rvSegments: RecyclerView,
    val progressBar: ProgressBar,
    val btnConfirm: View,
    val footer: StepFooter,
) : ViewBinding {
    override fun getRoot(): View = rootView

    /** The wizard's step bar: a "step n of 3" label and one bar per step. */
    class StepFooter(val labelStart: TextView, val barStep1: View, val barStep2: View, val barStep3: View)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOnbeatMusicMatchingBinding {
            val v = inflater.inflate(R.layout.fragment_onbeat_music_matching, parent, false)
            // Skipped when parent is null, even if attachToParent is true.
            if (attachToParent) parent?.addView(v)
            // The footer's label and three bars are looked up directly under v, so the layout must
            // contain them with these ids alongside the other views.
            return FragmentOnbeatMusicMatchingBinding(
                v, v.findViewById(R.id.playerView), v.findViewById(R.id.rvSegments), v.findViewById(R.id.progressBar),
                v.findViewById(R.id.btnConfirm),
                StepFooter(v.findViewById(R.id.labelStart), v.findViewById(R.id.barStep1), v.findViewById(R.id.barStep2), v.findViewById(R.id.barStep3)),
            )
        }
    }
}
