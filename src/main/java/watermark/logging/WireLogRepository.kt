package watermark.logging

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The debug wire log: while the debug screen's wire-log switch is on, each trace line is appended
 * to a daily file under files/wire_logs.
 */
class WireLogRepository(context: Context) : EventTraceLogger.Sink {
    private val prefs = context.getSharedPreferences("debug_test_settings", Context.MODE_PRIVATE)
    private val dir = File(context.filesDir, "wire_logs")

    override fun write(line: String) {
        if (!prefs.getBoolean("mode_wire_log_enabled", false)) return
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        synchronized(this) {
            dir.mkdirs()
            File(dir, "wire-$day.log").appendText(line + "\n")
        }
    }

    /** The log files, oldest day first. */
    fun getAllLogFiles(): List<File> = dir.listFiles()?.sortedBy { it.name } ?: emptyList()

    fun clearAllLogs() {
        synchronized(this) { getAllLogFiles().forEach { it.delete() } }
    }
}
