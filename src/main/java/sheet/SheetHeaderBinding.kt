package sheet

import android.view.View
import android.widget.TextView
import com.jalderel.ai.R
import java.text.NumberFormat

/** Header row of the fast creative sheets: its root and the credits badge. */
class SheetHeaderBinding(val root: View, val creditsText: TextView) {
    /** The four-card sheet's name for the badge. */
    val creditsBadge: TextView get() = creditsText

    companion object {
        @JvmStatic
        fun bind(view: View): SheetHeaderBinding =
            SheetHeaderBinding(view, view.findViewById(R.id.credits_badge) ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.credits_badge)))
    }
}

/** Shows the grouped credit count (or the placeholder for null) and sets the badge's tap action. */
fun SheetHeaderBinding.bindCredits(credits: Int?, onClick: () -> Unit) {
    val context = root.context
    creditsText.text = credits?.let {
        context.getString(R.string.credits_badge_format, NumberFormat.getIntegerInstance().format(it.toLong()))
    } ?: context.getString(R.string.credits_badge_placeholder)
    creditsText.setOnClickListener { onClick() }
}

/** The list and four-card sheets' form: a tap on the badge retries. */
fun SheetHeaderBinding.bind(credits: Int?, onRetryCredits: () -> Unit) = bindCredits(credits, onRetryCredits)
