/*
 * Three-way outcome of a server config comparison: MATCH, MISMATCH or UNKNOWN.
 */
package com.jalderel.ai.spec.fast.final_

enum class FastServerConfigMatch {
    MATCH,
    MISMATCH,
    UNKNOWN,
}
