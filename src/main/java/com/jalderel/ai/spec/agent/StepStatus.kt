/*
 * Turns step status strings into enum constants.
 */
package com.jalderel.ai.spec.agent

enum class StepStatus(val value: String) {
    PENDING("pending"),
    RUNNING("running"),
    SUCCESS("success"),
    FAILED("failed"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Matching is exact and case-sensitive, so any unmatched string such as "Done" yields
         * UNKNOWN rather than throwing.
         */
        fun fromValue(v: String) = entries.find { it.value == v } ?: UNKNOWN
    }
}
