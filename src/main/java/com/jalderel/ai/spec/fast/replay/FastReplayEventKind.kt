/*
 * Pairs each replay event kind with the hyphenated string used on the wire, and resolves such a
 * string back to its kind.
 */
package com.jalderel.ai.spec.fast.replay

/**
 * Closed `FastReplayEventKind` set, each entry carrying its wire value.
 */
enum class FastReplayEventKind(val wireValue: String) {
    RUN_STARTED("run-started"),
    MESSAGE_ADDED("message-added"),
    TEXT_START("text-start"),
    TEXT_DELTA("text-delta"),
    TEXT_END("text-end"),
    REASONING_START("reasoning-start"),
    REASONING_DELTA("reasoning-delta"),
    REASONING_END("reasoning-end"),
    ACTIVITY_PART("activity-part"),
    STAGE_PROGRESS("stage-progress"),
    ASSET_SLOTS_READY("asset-slots-ready"),
    ASSET_ITEM_REVEALED("asset-item-revealed"),
    ASSET_PUBLISHED("asset-published"),
    REVIEW_REQUEST("review-request"),
    RUN_FINISHED("run-finished");

    companion object {
        /**
         * Matches against wireValue, not the enum name, so "run-started" gives RUN_STARTED while
         * "RUN_STARTED" gives null; any unknown string also returns null instead of throwing.
         */
        fun fromWire(value: String): FastReplayEventKind? =
            entries.firstOrNull { it.wireValue == value }
    }
}
