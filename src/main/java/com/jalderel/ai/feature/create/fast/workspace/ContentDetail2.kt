package com.jalderel.ai.feature.create.fast.workspace

/**
 * A single label/value pair; cards keep these in an ordered details list.
 */
data class FastWorkspaceContentDetail(
    val label: String,
    val value: String
)

/** The detail under the name the visual style detail view uses. */
typealias ContentDetail2 = FastWorkspaceContentDetail
