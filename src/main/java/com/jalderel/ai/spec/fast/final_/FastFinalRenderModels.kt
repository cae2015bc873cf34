package com.jalderel.ai.spec.fast.final_

// Returns the first value that is neither null nor empty.
internal fun firstPresentString(vararg values: String?): String? {
    // Empty strings are skipped like null. Strings of only spaces still count. No arguments gives
    // null.
    for (value in values) {
        if (!value.isNullOrEmpty()) {
            return value
        }
    }
    return null
}
