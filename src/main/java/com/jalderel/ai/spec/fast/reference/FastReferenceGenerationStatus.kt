/*
 * Lists the generation states, treats three of them as terminal, and parses wire strings into
 * states.
 */
package com.jalderel.ai.spec.fast.reference

enum class FastReferenceGenerationStatus {
    SUBMITTING,
    SUBMITTED,
    RUNNING,
    MEDIA_VISIBLE,
    SUCCEEDED,
    FAILED,
    CONFLICT,
    UNKNOWN,
    ;

    /**
     * Every non-terminal state locks, including UNKNOWN, so an unrecognised status keeps the
     * target locked.
     */
    val locksTarget: Boolean
        get() = !isTerminal

    val isTerminal: Boolean
        get() = this == SUCCEEDED || this == FAILED || this == CONFLICT

    companion object {
        /**
         * Trims and lowercases first, so " Running " maps to RUNNING; null or unmatched text gives
         * UNKNOWN.
         */
        fun fromWire(value: String?): FastReferenceGenerationStatus =
            when (value?.trim()?.lowercase()) {
                "submitting" -> SUBMITTING
                "submitted" -> SUBMITTED
                "running" -> RUNNING
                "media_visible" -> MEDIA_VISIBLE
                "succeeded" -> SUCCEEDED
                "failed" -> FAILED
                "conflict" -> CONFLICT
                else -> UNKNOWN
            }
    }
}
