/*
 * Inflates activity_onbeat_params and binds its back button, the two tab labels and the ViewPager2
 * as typed fields for the screen to read.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of activity_onbeat_params: back button, the chat/preview tab strip and the pager. */
class ActivityOnbeatParamsBinding(
    private val rootView: View,
    val btnBack: View,
    val tabChat: TextView,
    val tabPreview: TextView,
    val viewPager: ViewPager2,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityOnbeatParamsBinding {
            // A null parent with attachToRoot false returns the root detached, without its XML
            // layout params.
            val v = inflater.inflate(R.layout.activity_onbeat_params, null, false)
            // The order must match the constructor; tabChat and tabPreview are both TextViews, so
            // swapping their ids would still compile.
            return ActivityOnbeatParamsBinding(
                v, v.findViewById(R.id.btnBack), v.findViewById(R.id.tabChat), v.findViewById(R.id.tabPreview),
                v.findViewById(R.id.viewPager),
            )
        }
    }
}
