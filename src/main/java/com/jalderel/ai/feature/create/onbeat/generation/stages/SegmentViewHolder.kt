package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.widget.LinearLayout
import androidx.recyclerview.widget.x1
import app.track.SubtitleTrack

/**
 * The binding root must be a LinearLayout, or construction throws.
 */
class SegmentViewHolder(val binding: SubtitleTrack) : x1(binding.root as LinearLayout)
