/*
 * Checks FastPromptEnhancementSseDecoder on a whole SSE text. Each "data:" event ended by a blank
 * line becomes one frame: JSON events become Data frames and "[DONE]" becomes Done.
 */
package com.jalderel.ai.network.sse

import com.jalderel.ai.network.api.dto.FastPromptEnhancementSseFrame
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Test

class FastPromptEnhancementSseDecoderTest {
    @Test
    fun decodesDeltaAndErrorFramesThenDone() {
        // Three events, each ended by a blank line, give exactly three frames in order.
        val frames = FastPromptEnhancementSseDecoder.decode(
            "data: {\"type\":\"text-delta\",\"textDelta\":\"Hi\"}\n\n" +
                "data: {\"type\":\"error\",\"errorText\":\"quota\",\"error_code\":\"429\"}\n\n" +
                "data: [DONE]\n\n",
        )
        val delta = (frames[0] as FastPromptEnhancementSseFrame.Data).value
        val error = (frames[1] as FastPromptEnhancementSseFrame.Data).value
        assertEquals("Hi", delta.delta)
        // The snake_case error_code field is read into code, and errorText is read into message.
        assertEquals("quota" to "429", error.message to error.code)
        assertEquals(FastPromptEnhancementSseFrame.Done, frames[2])
    }

    @Test(expected = SerializationException::class)
    fun malformedFrameStopsDecoding() {
        // Malformed JSON throws instead of being skipped, so the decode returns nothing.
        FastPromptEnhancementSseDecoder.decode("data: {oops\n\n")
    }
}
