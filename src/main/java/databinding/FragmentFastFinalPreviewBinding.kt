/*
 * Binds the final-preview layout. inflate inflates fragment_fast_final_preview, resolves its
 * ConstraintLayout root and looks up every view by id, in exactly the constructor's parameter
 * order. The player, seek and time views sit beside the video info values, the retry buttons, the
 * render status and the edit, download and share buttons. Every view is found once, when the
 * binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of fragment_fast_final_preview: the final video's player, its controls, status texts and actions. */
class FragmentFastFinalPreviewBinding(
    private val rootView: ConstraintLayout,
    val fastFinalTitle: TextView,
    val fastFinalSource: TextView,
    val fastFinalCard: ConstraintLayout,
    val fastFinalPlayerFrame: FrameLayout,
    val fastFinalPlayerView: PlayerView,
    val fastFinalLoading: ProgressBar,
    val fastFinalProgress: TextView,
    val fastFinalSuccess: ImageView,
    val fastFinalPlay: ImageButton,
    val fastFinalMute: ImageButton,
    val fastFinalFullscreen: ImageButton,
    val fastFinalSeek: SeekBar,
    val fastFinalTime: TextView,
    val fastFinalVideoInfo: LinearLayout,
    val fastFinalResolutionValue: TextView,
    val fastFinalFrameRateValue: TextView,
    val fastFinalFileSizeValue: TextView,
    val fastFinalFormatValue: TextView,
    val fastFinalError: TextView,
    val fastFinalRetryRow: LinearLayout,
    val fastFinalRetryRaw: Button,
    val fastFinalRetryMp4: Button,
    val fastFinalRenderStatus: TextView,
    val fastFinalRender: LinearLayout,
    val fastFinalRenderIcon: ImageView,
    val fastFinalRenderLoading: ProgressBar,
    val fastFinalRenderLabel: TextView,
    val fastFinalEdit: Button,
    val fastFinalDownload: Button,
    val fastFinalShare: Button,
) : ViewBinding {
    /**
     * Kotlin allows an override to narrow its return type, so this returns ConstraintLayout and
     * callers get the concrete root without a cast.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * parent may be null only when attachToParent is false. With a null parent and
         * attachToParent true, the parent!! below throws.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentFastFinalPreviewBinding {
            // Unlike the other inflate methods shown, this one lets the inflater attach the view.
            // In that case inflate returns the parent, not the new view.
            val v = inflater.inflate(R.layout.fragment_fast_final_preview, parent, attachToParent)
            // When attached, the root is recovered as the parent's last child, because the
            // inflater appends it at the end. For example, a parent that had 2 children now has 3,
            // so index 2 is read. The cast throws if the layout's root is not a ConstraintLayout.
            val root = (if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else v) as ConstraintLayout
            // All lookups run against root, not v, because v is the parent when attached. The ids
            // must keep the constructor's order, since neighbouring parameters often share a type.
            return FragmentFastFinalPreviewBinding(
                root, root.findViewById(R.id.fastFinalTitle), root.findViewById(R.id.fastFinalSource),
                root.findViewById(R.id.fastFinalCard), root.findViewById(R.id.fastFinalPlayerFrame),
                root.findViewById(R.id.fastFinalPlayerView), root.findViewById(R.id.fastFinalLoading),
                root.findViewById(R.id.fastFinalProgress), root.findViewById(R.id.fastFinalSuccess),
                root.findViewById(R.id.fastFinalPlay), root.findViewById(R.id.fastFinalMute),
                root.findViewById(R.id.fastFinalFullscreen), root.findViewById(R.id.fastFinalSeek),
                root.findViewById(R.id.fastFinalTime), root.findViewById(R.id.fastFinalVideoInfo),
                root.findViewById(R.id.fastFinalResolutionValue), root.findViewById(R.id.fastFinalFrameRateValue),
                root.findViewById(R.id.fastFinalFileSizeValue), root.findViewById(R.id.fastFinalFormatValue),
                root.findViewById(R.id.fastFinalError), root.findViewById(R.id.fastFinalRetryRow),
                root.findViewById(R.id.fastFinalRetryRaw), root.findViewById(R.id.fastFinalRetryMp4),
                root.findViewById(R.id.fastFinalRenderStatus), root.findViewById(R.id.fastFinalRender),
                root.findViewById(R.id.fastFinalRenderIcon), root.findViewById(R.id.fastFinalRenderLoading),
                root.findViewById(R.id.fastFinalRenderLabel), root.findViewById(R.id.fastFinalEdit),
                root.findViewById(R.id.fastFinalDownload), root.findViewById(R.id.fastFinalShare),
            )
        }
    }
}
