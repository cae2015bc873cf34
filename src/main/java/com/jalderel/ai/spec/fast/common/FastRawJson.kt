/*
 * Wraps one String in its own inline value type.
 */
package com.jalderel.ai.spec.fast.common

@JvmInline
value class FastRawJson(val value: String)
