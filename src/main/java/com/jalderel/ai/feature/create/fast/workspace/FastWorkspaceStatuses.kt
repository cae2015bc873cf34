/*
 * Shared set of seven lowercase transient status names.
 */
package com.jalderel.ai.feature.create.fast.workspace

object FastWorkspaceStatuses {
    /**
     * Membership checks are case-sensitive, so "Loading" would not match.
     */
    val TRANSIENT_STATUSES = setOf(
        "loading",
        "generating",
        "running",
        "pending",
        "queued",
        "submitting",
        "retrying",
    )
}
