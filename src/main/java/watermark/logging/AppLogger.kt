package watermark.logging

/** Logger for watermark download failures: a message with the exception that caused it. */
interface AppLogger {
    fun log(message: String, t: Exception)
}
