/*
 * Compares flow indexes after trimming, so null, empty and blank values all match; requireMatching
 * throws IllegalArgumentException and prints null as legacy.
 */
package com.jalderel.ai.spec.fast.final_

object FastMergeFlowIndex {
    private fun normalize(value: String?): String? {
        // " v2 " becomes "v2", while "   " becomes null.
        return value?.trim()?.takeIf { it.isNotEmpty() }
    }

    fun matches(requested: String?, returned: String?): Boolean {
        return normalize(requested) == normalize(returned)
    }

    fun requireMatching(requested: String?, returned: String?) {
        require(matches(requested, returned)) {
            "Merge render version mismatch: requested ${requested ?: "legacy"}, received ${returned ?: "legacy"}"
        }
    }
}
