/*
 * Categorizes replay manifest failures: unsupported schema version, oversize payload, or invalid
 * content.
 */
package com.jalderel.ai.network.api

enum class FastReplayContractErrorCode {
    UNSUPPORTED_VERSION,
    PAYLOAD_TOO_LARGE,
    INVALID_MANIFEST
}
