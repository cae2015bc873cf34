/*
 * Checks that trace lines logged through EventTraceLogger reach WireLogRepository's file only
 * while the wire-log switch in the debug_test_settings preferences is on. A line is expected to be
 * written as the event name followed by key=value pairs and a newline, and clearAllLogs must leave
 * no files behind.
 */
package watermark.logging

import android.app.Application
import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WireLogRepositoryTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val wireLog = WireLogRepository(context)

    /**
     * EventTraceLogger.logger is set on the type itself and so is shared, so it is detached after
     * each test to keep this repository out of other tests.
     */
    @After
    fun detach() {
        EventTraceLogger.logger = null
    }

    /**
     * commit() writes synchronously, so the switch is already stored when the next log call reads
     * it.
     */
    private fun setSwitch(on: Boolean) = context.getSharedPreferences("debug_test_settings", Context.MODE_PRIVATE)
        .edit().putBoolean("mode_wire_log_enabled", on).commit()

    @Test
    fun traceLinesReachTheFileOnlyWhileTheSwitchIsOn() {
        EventTraceLogger.logger = wireLog
        setSwitch(false)
        EventTraceLogger.log("rest", mapOf("path" to "v1/chat"))
        assertTrue(wireLog.getAllLogFiles().isEmpty())

        setSwitch(true)
        EventTraceLogger.log("rest", mapOf("path" to "v1/chat", "code" to 200))
        val files = wireLog.getAllLogFiles()
        assertEquals(1, files.size)
        assertEquals("rest path=v1/chat code=200\n", files.single().readText())

        wireLog.clearAllLogs()
        assertTrue(wireLog.getAllLogFiles().isEmpty())
    }
}
