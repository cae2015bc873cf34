package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

/**
 * Line showing the name of the step that is running now.
 */
class StepNameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Bound through a format string that wraps the step's display name.
     */
    val stepName: TextView = view.findViewById(R.id.tvStepName)
}
