/*
 * Every message and exception is discarded; CrashlyticsWatermarkLogger takes this as its inner
 * logger.
 */
package watermark.logging

/**
 * 不做任何处理的 [AppLogger]。
 */
class NoOpWatermarkLogger : AppLogger {
    override fun log(message: String, t: Exception) {
    }
}
