/*
 * Feeds JSON into FastMusicAnalysisPayloadMapper.decode, which takes a JSON element, an asset id
 * and a second string. It checks that snake_case keys win over camelCase ones, that list items of
 * the wrong type are dropped, and that nested objects sent as JSON strings are parsed. Input that
 * is not an object, even after unwrapping two string layers, gives null.
 */
package com.jalderel.ai.adapter.fast

import com.jalderel.ai.adapter.fast.real.FastMusicAnalysisPayloadMapper
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FastMusicAnalysisPayloadMapperTest {
    /**
     * The same asset id and second string are passed for every case here.
     */
    private fun decode(text: String) =
        FastMusicAnalysisPayloadMapper.decode(Json.parseToJsonElement(text), "asset-1", "2026-01-01")

    @Test
    fun snakeKeysWinAndNestedObjectsMayArriveAsJsonStrings() {
        // The segmentation object arrives as a JSON string, not as a nested object.
        val segmentation = JsonPrimitive("""{"segments":[{"label":"intro","start_time":0,"end_time":12.5}]}""")
        val result = decode(
            """{"audio_url":"https://a/x.mp3","audioUrl":"https://b/y.mp3","tempoBpm":120,
            "beat_times":[0.5,"x",1.0],"warnings":["clipped",3],"segmentation_result":$segmentation,
            "compact":{"genre_tags":["pop","",null,"rock"]},"deep_analysis":{"overall_energy_arc":"rising"}}"""
        )!!
        // Both key styles are present, and the snake_case value is the one used.
        assertEquals("https://a/x.mp3", result.audioUrl)
        // Only the camelCase key is present here, and it is still read.
        assertEquals(120.0, result.tempoBpm!!, 0.0)
        // The string "x" is dropped and the numbers keep their order.
        assertEquals(listOf(0.5, 1.0), result.beatTimes)
        // The number 3 is dropped from the warnings.
        assertEquals(listOf("clipped"), result.warnings)
        // Duration is end minus start: 12.5 − 0 gives 12.5.
        assertEquals(12.5, result.segments.single().durationSeconds!!, 0.0)
        // Empty strings and nulls are dropped from the tags.
        assertEquals(listOf("pop", "rock"), result.genres)
        assertEquals("rising", result.deepAnalysisOverallEnergyArc)
        assertEquals("asset-1", result.assetId)
    }

    @Test
    fun anythingThatIsNotAnObjectWithinTwoStringLevelsGivesNull() {
        // No element at all gives null.
        assertNull(FastMusicAnalysisPayloadMapper.decode(null, "a", null))
        // A top-level array is not an object, so it gives null.
        assertNull(decode("[1,2]"))
        // One string layer around the object text; decode unwraps it.
        val once = Json.encodeToString(JsonPrimitive.serializer(), JsonPrimitive("""{"tempo_bpm":90}"""))
        assertEquals(90.0, decode(once)!!.tempoBpm!!, 0.0)
        // Two string layers are still unwrapped.
        val twice = Json.encodeToString(JsonPrimitive.serializer(), JsonPrimitive(once))
        assertEquals(90.0, decode(twice)!!.tempoBpm!!, 0.0)
        val thrice = Json.encodeToString(JsonPrimitive.serializer(), JsonPrimitive(twice))
        // A third layer is one too many, so it gives null.
        assertNull(decode(thrice))
    }
}
