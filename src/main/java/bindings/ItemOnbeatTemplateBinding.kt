package bindings

import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** View binding of item_onbeat_template; [variant] is kept as given and does not change the root. */
class ItemOnbeatTemplateBinding(
    private val rootView: FrameLayout,
    val btnMute: ImageView,
    val ctaCreate: LinearLayout,
    val ivCover: ImageView,
    val selectedOverlay: FrameLayout,
    val textureView: TextureView,
    val tvName: TextView,
    val variant: Int,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
