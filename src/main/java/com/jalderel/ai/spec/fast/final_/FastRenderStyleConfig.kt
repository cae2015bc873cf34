/*
 * Wraps a JSON value and compares configs only by canonical JSON, so rawJson text never affects
 * matches.
 */
package com.jalderel.ai.spec.fast.final_

data class FastRenderStyleConfig(
    val value: FastJsonValue,
    val rawJson: String? = null,
) {
    val canonicalJson: String
        get() = value.canonicalJson()

    fun matches(other: FastRenderStyleConfig): Boolean =
        canonicalJson == other.canonicalJson
}
