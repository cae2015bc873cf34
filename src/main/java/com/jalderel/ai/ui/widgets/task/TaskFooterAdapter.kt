package com.jalderel.ai.ui.widgets.task

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

/** What the row under the task list shows: nothing, a loading spinner, or the end-of-list note. */
enum class FooterState { HIDDEN, LOADING, END }

/** The single footer row under the task list; it has no row while [state] is HIDDEN. */
class TaskFooterAdapter : RecyclerView.Adapter<FooterViewHolder>() {
    var state: FooterState = FooterState.HIDDEN
        set(value) {
            val old = field
            if (old == value) return
            field = value
            when {
                old == FooterState.HIDDEN -> notifyItemInserted(0)
                value == FooterState.HIDDEN -> notifyItemRemoved(0)
                else -> notifyItemChanged(0)
            }
        }

    override fun getItemCount(): Int = if (state == FooterState.HIDDEN) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder =
        FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_task_footer, parent, false))

    override fun onBindViewHolder(holder: FooterViewHolder, position: Int) {
        val loading = state == FooterState.LOADING
        holder.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        holder.footerText.setText(if (loading) R.string.task_footer_loading else R.string.task_footer_end)
    }
}
