/*
 * Inflates activity_onbeat_template and binds the back button, the tag row, the refresh layout,
 * the list, two progress bars and the empty-state view as typed fields. Every view is found from
 * the inflated root in one pass, so later reads cost no lookups.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of activity_onbeat_template: the views OnbeatTemplateActivity and its collectors use. */
class ActivityOnbeatTemplateBinding(
    private val rootView: View,
    val btnBack: ImageView,
    val tagContainer: LinearLayout,
    val swipeRefresh: SwipeRefreshLayout,
    val recyclerView: RecyclerView,
    val loadingIndicator: ProgressBar,
    val loadMoreIndicator: ProgressBar,
    val emptyState: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityOnbeatTemplateBinding {
            // Inflated without a parent, so the root is detached and its XML layout params are not
            // applied until a parent adds it.
            val root = inflater.inflate(R.layout.activity_onbeat_template, null, false)
            // The order must match the constructor. loadingIndicator and loadMoreIndicator are
            // both ProgressBars, so swapping their ids compiles and swaps their roles. An id
            // missing from the layout yields null into a non-null parameter.
            return ActivityOnbeatTemplateBinding(
                root, root.findViewById(R.id.btnBack), root.findViewById(R.id.tagContainer),
                root.findViewById(R.id.swipeRefresh), root.findViewById(R.id.recyclerView),
                root.findViewById(R.id.loadingIndicator), root.findViewById(R.id.loadMoreIndicator),
                root.findViewById(R.id.emptyState),
            )
        }
    }
}
