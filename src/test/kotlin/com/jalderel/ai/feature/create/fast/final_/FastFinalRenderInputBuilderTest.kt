/*
 * Checks fromVersionedTaskDetail, which turns a versioned task detail into render-input JSON. The
 * slices are laid one after another on a 30 fps frame timeline, with the music as the last
 * overlay. An exception is thrown when a slice's length cannot be found anywhere.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastVersionedTaskDetail
import com.jalderel.ai.spec.fast.final_.FastVersionedVideoSlice
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class FastFinalRenderInputBuilderTest {
    /**
     * Only the URL and duration vary between slices; the remaining positional fields are fixed.
     */
    private fun slice(url: String, duration: Double?) =
        FastVersionedVideoSlice(1L, null, 2, null, url, null, null, duration, null, null, null)

    /**
     * A task detail with a music URL, the 9:16 aspect and the given slices.
     */
    private fun detail(slices: List<FastVersionedVideoSlice>) = FastVersionedTaskDetail(
        7L, "flow", "1", "https://cdn.example/music.mp3", null, null, null, null, 2, null, "9:16", null, slices,
    )

    @Test
    fun slicesAreLaidEndToEndAtThirtyFpsUnderTheMusic() {
        // The second slice has no duration of its own; the map supplies it under the URL's path,
        // which drops the query.
        val input = fromVersionedTaskDetail(
            detail(listOf(slice("https://cdn.example/a.mp4", 2.0), slice("https://cdn.example/b.mp4?x=1", null))),
            manifestTotalDurationSeconds = null,
            resolvedSliceDurationsSeconds = mapOf("/b.mp4" to 1.5),
            resolvedMediaUrls = emptyMap(),
        )
        val json = Json.parseToJsonElement(requireNotNull(input.config.rawJson)).jsonObject
        // The 9:16 aspect gives a frame of 1080 by 1920.
        assertEquals(1080, json["width"]!!.jsonPrimitive.int)
        assertEquals(1920, json["height"]!!.jsonPrimitive.int)
        // 2 s + 1.5 s (the second slice's duration is found under its URL's path) = 105 frames.
        assertEquals(105, json["durationInFrames"]!!.jsonPrimitive.int)
        val overlays = json["overlays"]!!.jsonArray.map { it.jsonObject }
        // The second clip starts after the first one's 2 s, which is 60 frames at 30 fps.
        assertEquals(listOf(0, 60), overlays.take(2).map { it["from"]!!.jsonPrimitive.int })
        val music = overlays.last()
        assertEquals("sound", music["type"]!!.jsonPrimitive.content)
        // The music plays at volume 1 while the clips are muted at volume 0.
        assertEquals(1, music["styles"]!!.jsonObject["volume"]!!.jsonPrimitive.int)
        assertEquals(0, overlays.first()["styles"]!!.jsonObject["volume"]!!.jsonPrimitive.int)
    }

    @Test
    fun aSliceWithoutAnyDurationIsRejected() {
        // A slice with no duration in the detail, the manifest total or the resolved map cannot be
        // placed on the timeline.
        assertThrows(FastFinalRenderInputUnresolvedException::class.java) {
            fromVersionedTaskDetail(detail(listOf(slice("https://cdn.example/a.mp4", null))), null, emptyMap(), emptyMap())
        }
    }
}
