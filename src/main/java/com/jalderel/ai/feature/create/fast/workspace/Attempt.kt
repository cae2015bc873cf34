/*
 * Bundles a thread id, state key and generation number into one record compared by value.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class Attempt(
    val threadId: String,
    val stateKey: String,
    val generation: Long,
)
