package app.chat.items

import android.view.View

/** Takes the tap so it does not reach the row behind; the button has no action of its own. */
class NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) = Unit
}
