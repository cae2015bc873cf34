package com.jalderel.ai.feature.create.fast.workspace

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
) {
    /**
     * Computed once at construction. Null subtitle or timestamp reads the same as an empty one.
     * assetIds, assets and disableDirectRegeneration are not included, so changes to them alone
     * leave the summary unchanged.
     */
    val summary: String = listOf(
        kind.name,
        status.name,
        assetKeys.joinToString(","),
        subtitle.orEmpty(),
        latestCreatedAt.orEmpty(),
        sourceSceneAssets.joinToString(",") { "${it.position}:${it.key}:${it.shotTag}" },
        danceSupportAssets.joinToString(",") {
            "${it.position}:${it.phase.apiValue}:${it.role.name}:${it.stableKey}:${it.movementDescription.orEmpty()}"
        },
        contentRevision,
    ).joinToString("|")
}
