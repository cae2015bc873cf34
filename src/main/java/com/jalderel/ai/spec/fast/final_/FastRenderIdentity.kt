/*
 * Wraps a render identity string and rejects blank or whitespace-only values at construction.
 */
package com.jalderel.ai.spec.fast.final_

@JvmInline
value class FastRenderIdentity(val value: String) {
    init {
        require(value.isNotBlank()) { "render identity must not be blank" }
    }
}
