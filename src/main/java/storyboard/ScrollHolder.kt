package storyboard

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView

/**
 * Views of the storyboard workspace: the scroll view and the column of sections inside it.
 */
class ScrollHolder(
    @JvmField val root: FrameLayout,
    @JvmField val scrollView: NestedScrollView,
    @JvmField val fastStoryboardContent: LinearLayout,
)
