package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Formats an epoch-millisecond time as local "yyyy-MM-dd HH:mm". */
fun Long.formatTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(this))
