package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

/**
 * The model's visible "thinking" — a foldable block: the header row toggles
 * expansion and flips the collapse/expand text, and the body shows/hides.
 */
class ThinkingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The whole header row is the click target, and the adapter hands it the bound message to
     * toggle.
     */
    val thinkingHeader: View = view.findViewById(R.id.thinkingHeader)
    val label: TextView = view.findViewById(R.id.tvLabel)
    val collapse: TextView = view.findViewById(R.id.tvCollapse)
    /**
     * Hidden while collapsed or when the body text is blank.
     */
    val body: TextView = view.findViewById(R.id.tvBody)
}
