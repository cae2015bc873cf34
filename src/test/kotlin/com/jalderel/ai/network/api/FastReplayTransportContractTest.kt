/*
 * Feeds raw byte payloads to FastReplayTransportContract.decode and checks the
 * FastReplayContractErrorCode that each rejection carries, covering payload size, schema version
 * and the top-level JSON shape.
 */
package com.jalderel.ai.network.api

import org.junit.Assert.assertEquals
import org.junit.Test

class FastReplayTransportContractTest {
    /**
     * Returns null both when decode succeeds and when it throws something other than
     * FastReplayContractException, so an expected code fails the assertion in either case.
     */
    private fun codeOf(bytes: ByteArray): FastReplayContractErrorCode? =
        runCatching { FastReplayTransportContract.decode(bytes) }
            .exceptionOrNull()
            .let { (it as? FastReplayContractException)?.code }

    @Test
    fun rejectsOversizedPayloadsWrongVersionsAndNonObjects() {
        assertEquals(
            FastReplayContractErrorCode.PAYLOAD_TOO_LARGE,
            codeOf(ByteArray(FastReplayTransportContract.MAX_PAYLOAD_BYTES + 1)),
        )
        assertEquals(FastReplayContractErrorCode.UNSUPPORTED_VERSION, codeOf("""{"schemaVersion":2}""".toByteArray()))
        // The text "1" is rejected just like the number 2.
        assertEquals(FastReplayContractErrorCode.UNSUPPORTED_VERSION, codeOf("""{"schemaVersion":"1"}""".toByteArray()))
        assertEquals(FastReplayContractErrorCode.INVALID_MANIFEST, codeOf("[1]".toByteArray()))
    }
}
