package com.jalderel.ai.spec.fast.create

/**
 * Product family for Fast Create.
 */
enum class FastCreateProduct {
    /**
     * FastCreateProductPolicy uses this for session type, resolution and agentModelStyle
     * inclusion.
     */
    MUSIC_VIDEO,
    DANCE,
}
