package com.jalderel.ai.network.api

/**
 * Thrown by [FastReplayTransportContract] when a replay manifest is rejected; [code] tells why.
 */
class FastReplayContractException(
    val code: FastReplayContractErrorCode,
    message: String,
) : Exception(message)
