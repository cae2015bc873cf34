package app.chat.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The animated waiting row; nothing is bound to it. */
class LoadingWaveViewHolder(view: View) : RecyclerView.ViewHolder(view)
