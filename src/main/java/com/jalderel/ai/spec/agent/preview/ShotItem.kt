/*
 * Describes one shot, linked to its scene through sceneId, with a numeric duration and a lipsync
 * flag.
 */
package com.jalderel.ai.spec.agent.preview

data class ShotItem(
    val shotId: String,
    val sceneId: String,
    val shotType: String,
    val videoGenMethod: String,
    val lipsync: Boolean,
    val startFrame: String,
    val actionAndCamera: String,
    val duration: Double,
    val shotPurpose: String
)
