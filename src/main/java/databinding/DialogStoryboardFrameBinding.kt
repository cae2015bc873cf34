/*
 * Holds the storyboard frame dialog's views as constructor properties. There is no inflate method,
 * so whoever builds it must find each view and pass them in declaration order. The root is
 * reachable only through getRoot.
 */
package databinding

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** Views of dialog_storyboard_frame: close, paging, download, modify and feedback controls, the preview and its labels. */
class DialogStoryboardFrameBinding(
    private val rootView: ConstraintLayout,
    val btnStoryboardDialogClose: FrameLayout,
    val btnStoryboardDialogDownload: LinearLayout,
    val btnStoryboardDialogModify: TextView,
    val btnStoryboardDialogModifyAll: TextView,
    val btnStoryboardDialogNext: FrameLayout,
    val btnStoryboardDialogPrev: FrameLayout,
    val btnStoryboardDialogThumbsDown: ImageView,
    val btnStoryboardDialogThumbsUp: ImageView,
    val etStoryboardDialogPrompt: EditText,
    val imgStoryboardPreviewImg: ImageView,
    val tvStoryboardDialogPageIndicator: TextView,
    val tvStoryboardDialogTitle: TextView,
) : ViewBinding {
    /**
     * Exposes the ConstraintLayout root as a plain View, as the ViewBinding interface requires.
     */
    override fun getRoot(): View = rootView
}
