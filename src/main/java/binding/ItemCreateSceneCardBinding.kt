package binding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Views of item_create_scene_card (a photo-scene card); [kind] records which layout built it. */
class ItemCreateSceneCardBinding(
    private val rootView: LinearLayout,
    val btnEditScene: FrameLayout,
    val customPlaceholder: LinearLayout,
    val ivScene: ImageView,
    val sceneCard: FrameLayout,
    val sceneStroke: View,
    val tvSceneName: TextView,
    val kind: Int,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
