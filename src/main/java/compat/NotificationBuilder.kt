package compat

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * Notification builder whose parts are set as properties; [build] hands them to
 * [NotificationCompat.Builder]. [notification] carries the small icon and the flags.
 */
class NotificationBuilder(private val context: Context, private val channelId: String) {
    val notification = Notification()
    var contentTitle: CharSequence? = null
    var contentText: CharSequence? = null
    var contentIntent: PendingIntent? = null
    var progressMax = 0
    var progress = 0
    var priority = NotificationCompat.PRIORITY_DEFAULT

    fun setFlag(flag: Int, on: Boolean) {
        notification.flags = if (on) notification.flags or flag else notification.flags and flag.inv()
    }

    fun build(): Notification = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(notification.icon)
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .setContentIntent(contentIntent)
        .setProgress(progressMax, progress, false)
        .setOngoing(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        .setAutoCancel(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
        .setPriority(priority)
        .build()

    companion object {
        private const val MAX_CHARSEQUENCE_LENGTH = 5 * 1024

        /** Cuts a text to the 5,120 characters a notification keeps. */
        fun limitCharSequenceLength(text: CharSequence?): CharSequence? =
            if (text != null && text.length > MAX_CHARSEQUENCE_LENGTH) text.subSequence(0, MAX_CHARSEQUENCE_LENGTH) else text
    }
}
