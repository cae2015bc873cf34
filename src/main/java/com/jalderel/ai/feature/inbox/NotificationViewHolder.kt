/*
 * Holds a notification row's binding and adapter; the cast throws unless the binding root is a
 * LinearLayout.
 */
package com.jalderel.ai.feature.inbox

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import databinding.FiveSlotBinding

class NotificationViewHolder(
    val adapter: NotificationAdapter,
    val binding: FiveSlotBinding,
) : RecyclerView.ViewHolder(binding.root as LinearLayout)
