/*
 * Maps a like/dislike boolean to an enum constant via fromBoolean, and back via isLike.
 */
package com.jalderel.ai.spec.agent

enum class FeedbackSelection(val isLike: Boolean) {
    LIKE(true),
    DISLIKE(false),
    ;

    companion object {
        fun fromBoolean(isLike: Boolean) = if (isLike) LIKE else DISLIKE
    }
}
