package com.jalderel.ai.feature.create.workspace

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.k2_2

// ===== 官方熟人 =====

internal class PickViewHolder(val binding: k2_2) :
    RecyclerView.ViewHolder(binding.c as FrameLayout)
