package androidx.appcompat.widget

import android.text.TextUtils
import android.view.View

/**
 * Kind 0 of the text watcher [SharedTextWatcher], moved here unchanged: SearchView's own query
 * watcher (it updates the query, submit, clear and voice buttons through SearchView's private
 * fields). The served appcompat SearchView installs its own watcher, and the app creates no kind-0
 * watcher; the file stays out of the build (README).
 */
class SharedTextWatcherLibraryWatcher(@JvmField val target: Any) {
    fun onTextChanged(charSequence: CharSequence?) {
        when (0) {
            0 -> (target as SearchView).run {
                // k0 is cached first because the emptiness check and the later calls read it.
                k0 = B.text
                val isEmpty = TextUtils.isEmpty(k0)
                v(!isEmpty)
                var visibility = View.GONE
                if (j0 && !c0 && isEmpty) {
                    G.visibility = View.GONE
                    visibility = View.VISIBLE
                }
                I.visibility = visibility
                r()
                u()
                charSequence!!.toString()
            }
        }
    }
}
