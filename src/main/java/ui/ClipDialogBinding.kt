/*
 * Gives typed access to the clip dialog's views; callers read the public controls directly and
 * reach the layout's root only through getRoot.
 */
package ui

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBinding

/** Views of dialog_video_clip: close, paging, download, modify and regenerate controls, the player and its labels. */
class ClipDialogBinding(
    private val rootView: ConstraintLayout,
    val btnClipDialogClose: FrameLayout,
    val btnClipDialogDownload: LinearLayout,
    val btnClipDialogModifyAll: TextView,
    val btnClipDialogNext: FrameLayout,
    val btnClipDialogPrev: FrameLayout,
    val btnClipDialogRegen: TextView,
    val btnClipPlayControl: FrameLayout,
    val btnClipPlayOverlay: FrameLayout,
    val etClipDialogPrompt: EditText,
    val playerView: PlayerView,
    val tvClipDialogTitle: TextView,
    val tvClipPageText: TextView,
    val tvClipTime: TextView,
) : ViewBinding {
    /**
     * Returns ConstraintLayout, narrower than ViewBinding's View, so callers get the root's own
     * layout type without a cast.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
