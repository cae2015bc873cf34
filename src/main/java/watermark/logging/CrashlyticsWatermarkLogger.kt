/*
 * The Crashlytics instance is fetched lazily on the first log call, so constructing this logger
 * does not touch Firebase. The inner logger always runs before Crashlytics records anything.
 */
package watermark.logging

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * 先交给 [inner]，再把 message 写入 Crashlytics 日志，并把异常作为 non-fatal exception 上报。
 */
class CrashlyticsWatermarkLogger(val inner: NoOpWatermarkLogger) : AppLogger {

    private val crashlytics by lazy { FirebaseCrashlytics.getInstance() }

    override fun log(message: String, t: Exception) {
        inner.log(message, t)
        crashlytics.log("E/WatermarkDownload: $message")
        crashlytics.recordException(t)
    }
}
