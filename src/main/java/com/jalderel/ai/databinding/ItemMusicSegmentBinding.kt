package com.jalderel.ai.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.feature.create.onbeat.generation.stages.OnbeatWaveBarView

/** View binding of item_music_segment: one selectable music segment row of the onbeat matching stage. */
class ItemMusicSegmentBinding(
    private val rootView: LinearLayout,
    val container: LinearLayout,
    val tvSegmentDuration: TextView,
    val tvSegmentLabel: TextView,
    val waveBar: OnbeatWaveBarView,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
