/*
 * Identifies a workspace item by asset, item, flow index and kind; the other fields default to
 * null.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastWorkspaceContentIdentity(
    val assetId: String,
    val itemId: String,
    val flowIndex: String?,
    val kind: SectionKind,
    val itemIndex: Int? = null,
    val version: Int? = null,
    val feedbackTarget: FastWorkspaceFeedbackTarget? = null,
)
