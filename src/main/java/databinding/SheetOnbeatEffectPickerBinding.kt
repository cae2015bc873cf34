/*
 * Inflates the effect picker sheet and binds its grid and close button. It adds the view to parent
 * itself when asked, so the returned root is always the inflated view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of sheet_onbeat_effect_picker: the template grid and its close button. */
class SheetOnbeatEffectPickerBinding(
    private val rootView: View,
    val effectGrid: RecyclerView,
    val pickerClose: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SheetOnbeatEffectPickerBinding {
            val v = inflater.inflate(R.layout.sheet_onbeat_effect_picker, parent, false)
            // With a null parent, the safe call ignores attachToParent.
            if (attachToParent) parent?.addView(v)
            return SheetOnbeatEffectPickerBinding(v, v.findViewById(R.id.effectGrid), v.findViewById(R.id.pickerClose))
        }
    }
}
