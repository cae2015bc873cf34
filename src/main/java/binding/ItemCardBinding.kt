package binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.card.MaterialCardView

/** Views of item_template_card (a Discover template card); [kind] records which layout built it. */
class ItemCardBinding(
    private val rootView: MaterialCardView,
    val ivCover: ImageView,
    val tvAspect: TextView,
    val tvMusic: TextView,
    val tvName: TextView,
    val kind: Int,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
