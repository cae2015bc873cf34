/*
 * failure types FetchBody returns in Result.failure: Network for non-2xx codes or IOException,
 * Decode for null or zero-byte bodies, Timeout for socket timeouts, Unknown otherwise.
 */
package com.jalderel.ai.cpsm.adapter

/**
 * fetch failure reasons owned by the adapter package.
 */
sealed class FetchException(message: String) : Exception(message) {
    data class Network(val detail: String?) : FetchException("network: $detail")
    data class Decode(val detail: String?) : FetchException("decode: $detail")
    /**
     * a single shared object, since a timeout carries no detail.
     */
    object Timeout : FetchException("timeout")
    data class Unknown(val detail: String) : FetchException("unknown: $detail")
}
