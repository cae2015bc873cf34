package visibility

import android.content.Context
import android.view.View

/** A view that follows another view's layout: it is told each time the watched view is laid out visible. */
abstract class ViewVisibilityHandler(context: Context) : View(context) {
    abstract fun updateVisibility(view: View)
}
