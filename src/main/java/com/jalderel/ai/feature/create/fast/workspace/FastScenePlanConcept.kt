/*
 * Holds one scene's plan state: its status, current flag, revision ids, image URLs and error
 * details.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastScenePlanConcept(
    val sceneId: String,
    val status: String,
    val isCurrent: Boolean,
    val itemRevisionId: String,
    val usableRevisionId: String?,
    val imageUrl: String?,
    val thumbnailUrl: String?,
    val errorKind: String?,
    val errorMessage: String?,
)
