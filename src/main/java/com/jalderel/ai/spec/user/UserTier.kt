package com.jalderel.ai.spec.user

/**
 * Represents the public tier that a user currently belongs to.
 */
enum class UserTier {
    /**
     * Declaration order fixes ordinal and compareTo; reordering changes tier comparisons.
     */
    GUEST,
    FREE,
    MEMBER,
}
