/*
 * Describes one workspace section for the UI: its kind, generation status, asset identifiers and
 * related workspace assets. A flat summary string is derived from these fields.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset

internal data class WorkspaceSection(
    val kind: SectionKind,
    val status: GenerationStatus,
    val assetIds: List<String>,
    val assetKeys: List<String> = assetIds,
    val subtitle: String? = null,
    val latestCreatedAt: String? = null,
    val assets: List<WorkspaceAssetSnapshot> = emptyList(),
    val sourceSceneAssets: List<SourceSceneAsset> = emptyList(),
    val danceSupportAssets: List<DanceContinuitySupportAsset> = emptyList(),
    val contentRevision: String = "",
    val disableDirectRegeneration: Boolean = false,
    val title: String? = null,
) {
    /**
     * This joins the fields with "|", and null text becomes an empty field. For example, kind A,
     * status B and keys x and y give "A|B|x,y|..." followed by the other fields. The summary
     * leaves out assets, title and disableDirectRegeneration, so changes to them never alter it.
     */
    val summary: String = listOf(
        kind.name,
        status.name,
        assetKeys.joinToString(","),
        subtitle.orEmpty(),
        latestCreatedAt.orEmpty(),
        sourceSceneAssets.joinToString(",") { "${it.flowIndex}:${it.id}:${it.version}" },
        danceSupportAssets.joinToString(",") {
            "${it.flowIndex}:${it.id}:${it.version}:${it.createdAt.orEmpty()}"
        },
        contentRevision,
    ).joinToString("|")
}

/** The section's assets, its source storyboard and the dance sections' support assets are workspace assets. */
internal typealias WorkspaceAssetSnapshot = FastWorkspaceAsset
internal typealias SourceSceneAsset = FastWorkspaceAsset
internal typealias DanceContinuitySupportAsset = FastWorkspaceAsset
