/*
 * Checks MultiTypeDiffCallback's item identity and change payloads for music items and discover
 * cards. It builds a callback per numeric mode and compares hand-made items with copies of them.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import com.jalderel.ai.feature.discover.SongCard
import com.jalderel.ai.feature.discover.WorkCard
import com.jalderel.ai.ui.widgets.music.MusicItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MultiTypeDiffCallbackTest {

    @Test
    fun musicPayloadOnlyWhenDurationAloneChanged() {
        val callback = MultiTypeDiffCallback<MusicItem>(6)
        val old = MusicItem("1", "Song", "Artist", "u.mp3", 1000)

        // Only a duration change yields the payload_duration payload. Changing the title as well
        // yields no payload.
        assertEquals("payload_duration", callback.getChangePayload(old, old.copy(durationMs = 2000)))
        assertNull(callback.getChangePayload(old, old.copy(durationMs = 2000, title = "Other")))
    }

    @Test
    fun musicModesKeyByIdOrByUniqueKey() {
        val old = MusicItem("1", "Song", "Artist", "u.mp3", 1000, uniqueKey = "k1")
        val sameIdOtherKey = old.copy(uniqueKey = "k2")

        // With mode 6, items sharing id 1 match despite different unique keys. Mode 7 tells them
        // apart.
        assertTrue(MultiTypeDiffCallback<MusicItem>(6).areItemsTheSame(old, sameIdOtherKey))
        assertFalse(MultiTypeDiffCallback<MusicItem>(7).areItemsTheSame(old, sameIdOtherKey))
    }

    @Test
    fun discoverCardsOfDifferentClassesNeverMatch() {
        val callback = MultiTypeDiffCallback<Any>(16)
        val work = WorkCard("7", "c", null, "0:10", 0, false, "mv")
        val song = SongCard("7", "c", "Song", "Artist", 1, 0)

        // A work card stays the same item when only its like count changes. It never matches a
        // song card, even one with the same id 7.
        assertTrue(callback.areItemsTheSame(work, work.copy(likeCount = 3)))
        assertFalse(callback.areItemsTheSame(work, song))
    }
}
