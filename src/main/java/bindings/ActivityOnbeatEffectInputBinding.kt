/*
 * Inflates activity_onbeat_effect_input and hands its root and twenty child views to the binding's
 * constructor, so screen code reads typed fields instead of calling findViewById itself. Each view
 * is looked up once, at inflate time, and the fields keep those references for the binding's life.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of activity_onbeat_effect_input: the views OnbeatEffectInputActivity and its collector use. */
class ActivityOnbeatEffectInputBinding(
    private val rootView: View,
    val btnClose: View,
    val content: View,
    val effectCard: View,
    val effectThumb: ImageView,
    val effectName: TextView,
    val btnClearEffect: View,
    val promptInput: EditText,
    val promptThumbContainer: View,
    val promptThumb: ImageView,
    val musicRow: View,
    val musicTitle: TextView,
    val btnVisPublic: TextView,
    val btnVisPrivate: TextView,
    val btnModeAuto: TextView,
    val btnModeManual: TextView,
    val watermarkToggle: View,
    val previewContainer: View,
    val watermarkIcon: ImageView,
    val submitButton: View,
    val progress: ProgressBar,
) : ViewBinding {
    /**
     * Returns the inflated layout itself, not one of its children, so whoever attaches the root
     * shows the whole screen.
     */
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityOnbeatEffectInputBinding {
            // With a null parent and attachToRoot false, the root comes back detached and the
            // layout params written on it in the XML are not applied; the code that attaches it
            // supplies them.
            val v = inflater.inflate(R.layout.activity_onbeat_effect_input, null, false)
            // Arguments must stay in the constructor's order. Several neighbours share a type
            // (btnVisPublic, btnVisPrivate, btnModeAuto and btnModeManual are all TextViews), so
            // swapping two ids compiles and silently wires the wrong view. An id missing from the
            // layout yields null, which the non-null parameters reject at once.
            return ActivityOnbeatEffectInputBinding(
                v, v.findViewById(R.id.btnClose), v.findViewById(R.id.content), v.findViewById(R.id.effectCard),
                v.findViewById(R.id.effectThumb), v.findViewById(R.id.effectName), v.findViewById(R.id.btnClearEffect),
                v.findViewById(R.id.promptInput), v.findViewById(R.id.promptThumbContainer), v.findViewById(R.id.promptThumb),
                v.findViewById(R.id.musicRow), v.findViewById(R.id.musicTitle), v.findViewById(R.id.btnVisPublic),
                v.findViewById(R.id.btnVisPrivate), v.findViewById(R.id.btnModeAuto), v.findViewById(R.id.btnModeManual),
                v.findViewById(R.id.watermarkToggle), v.findViewById(R.id.previewContainer), v.findViewById(R.id.watermarkIcon),
                v.findViewById(R.id.submitButton), v.findViewById(R.id.progress),
            )
        }
    }
}
