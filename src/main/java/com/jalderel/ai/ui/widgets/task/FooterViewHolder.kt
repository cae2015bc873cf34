/*
 * Holds one footer row for a RecyclerView list, looking up its progress bar and text view once
 * when the holder is created.
 */
package com.jalderel.ai.ui.widgets.task

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val progressBar: ProgressBar = itemView.findViewById(R.id.footer_progress)
    val footerText: TextView = itemView.findViewById(R.id.footer_text)
}
