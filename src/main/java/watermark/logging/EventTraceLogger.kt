package watermark.logging

import android.util.Log

/**
 * Trace log of the app's REST and stream events: each entry is one line, "tag key=value ...",
 * written to Logcat and, when the app has set [logger], handed to it as well.
 */
object EventTraceLogger {
    /** Receives each trace line, such as the debug wire log. */
    fun interface Sink {
        fun write(line: String)
    }

    @Volatile
    var logger: Sink? = null

    private const val TAG = "EventTrace"

    fun log(tag: String, fields: Map<String, Any?>) = record(Log.INFO, tag, fields)

    fun event(tag: String, fields: Map<String, Any?>) = record(Log.INFO, tag, fields)

    fun anomaly(type: String, extra: Map<String, Any?> = emptyMap()) =
        record(Log.WARN, "anomaly", mapOf("type" to type) + extra)

    fun warn(message: String) = record(Log.WARN, "warn", mapOf("message" to message))

    private fun record(priority: Int, tag: String, fields: Map<String, Any?>) {
        val line = buildString {
            append(tag)
            fields.forEach { (key, value) -> append(' ').append(key).append('=').append(value) }
        }
        // Logging must never break the caller, as on a plain JVM where Log throws.
        runCatching { Log.println(priority, TAG, line) }
        runCatching { logger?.write(line) }
    }
}
