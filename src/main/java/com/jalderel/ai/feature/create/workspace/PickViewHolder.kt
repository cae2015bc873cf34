package com.jalderel.ai.feature.create.workspace

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.FourSlotBinding

// ===== 官方熟人 =====

internal class PickViewHolder(val binding: FourSlotBinding) :
    RecyclerView.ViewHolder(binding.c as FrameLayout)
