package app.quadavik.ui

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.cardbinding.AgentChatHost

/**
 * The binding root must be a LinearLayout, or construction throws.
 */
class QuadaVikItemViewHolder(
    val binding: AgentChatHost,
) : RecyclerView.ViewHolder(binding.root as LinearLayout)
