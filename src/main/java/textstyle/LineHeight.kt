package textstyle

import android.widget.TextView
import androidx.core.widget.TextViewCompat

/** Sets the distance between baselines to [dp] density-independent pixels. */
fun TextView.lineHeightDp(dp: Int) {
    TextViewCompat.setLineHeight(this, (dp * resources.displayMetrics.density).toInt())
}
