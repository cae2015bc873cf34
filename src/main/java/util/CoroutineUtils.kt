package util

import android.text.format.DateUtils

object CoroutineUtils {
    /** "5 minutes ago"-style text for a time in epoch milliseconds, relative to now. */
    @JvmStatic
    fun formatRelativeTime(timeMillis: Long): String =
        DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
