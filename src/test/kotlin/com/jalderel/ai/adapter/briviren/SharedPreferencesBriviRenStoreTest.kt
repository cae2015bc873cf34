/*
 * Exercises SharedPreferencesBriviRenStore on Robolectric's SharedPreferences. A pending create is
 * saved once and is readable both by its flow id and as the last pending one; clearing the last
 * one leaves the per-flow copy. Result URLs are stored per flow, and records that cannot be parsed
 * read back as null.
 */
package com.jalderel.ai.adapter.briviren

import android.content.Context
import com.jalderel.ai.spec.briviren.BriviRenFeature
import com.jalderel.ai.spec.briviren.BriviRenGenerationMode
import com.jalderel.ai.spec.briviren.BriviRenPendingCreate
import com.jalderel.ai.spec.briviren.BriviRenTaskRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesBriviRenStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built on the application context, so the records land in that context's preferences.
     */
    private val store = SharedPreferencesBriviRenStore(context)

    /**
     * Each call builds an equal value, so one built later can be compared with what the store
     * returns.
     */
    private fun pending(flow: String) = BriviRenPendingCreate(
        flowUuid = flow,
        sessionId = 7L,
        request = BriviRenTaskRequest(
            flow, "run-1", BriviRenGenerationMode.values().first(), BriviRenFeature.DUET, null, 42L, null,
            listOf("https://cdn.test/a.jpg", "https://cdn.test/b.jpg"), null, "https://cdn.test/song.mp3",
            1.5, 10.0, "beach", "a beach at dusk", "preset", "9:16", "720p", false, true, "idem-1",
        ),
    )

    @Test
    fun pendingCreatesSurviveAndClearingTheLastKeepsThePerFlowCopy() {
        store.savePending(pending("flow-1"))

        // Optional fields come back as null (not 0 or ""), the image list keeps its order.
        assertEquals(pending("flow-1"), store.loadPending("flow-1"))
        // The same save also fills the last-pending slot.
        assertEquals(pending("flow-1"), store.loadLastPending())
        store.clearLastPending()
        assertNull(store.loadLastPending())
        // Clearing the last-pending slot does not touch the copy kept under the flow id.
        assertEquals(pending("flow-1"), store.loadPending("flow-1"))

        store.saveResult("flow-1", "https://cdn.test/final.mp4")
        assertEquals("https://cdn.test/final.mp4", store.loadResult("flow-1"))
    }

    @Test
    fun anUnreadableRecordLoadsAsNothingStored() {
        // Writes straight into the file and keys this test expects the store to read: a pending
        // record missing its other fields, and a task record that is not JSON.
        context.getSharedPreferences("photo_karaoke_tasks", Context.MODE_PRIVATE).edit()
            .putString("photo-karaoke-pending:flow-2", "{\"flowUuid\":\"flow-2\"}")
            .putString("photo-karaoke-task:flow-2", "not json")
            .commit()
        // A record missing required fields loads as null.
        assertNull(store.loadPending("flow-2"))
        // Text that is not JSON also loads as null rather than throwing.
        assertNull(store.loadTask("flow-2"))
    }
}
