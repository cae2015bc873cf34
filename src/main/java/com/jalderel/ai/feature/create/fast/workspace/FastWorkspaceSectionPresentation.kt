package com.jalderel.ai.feature.create.fast.workspace

data class FastWorkspaceSectionPresentation(
    val kind: SectionKind,
    val status: GenerationStatus,
    val subtitle: String?,
    val cards: ArrayList<FastWorkspaceAssetCard>,
    val dance: FastDanceWorkspacePresentation?,
) {
    /**
     * The copy keeps the given list itself, so later changes to it show through.
     */
    fun withCards(cards: ArrayList<FastWorkspaceAssetCard>): FastWorkspaceSectionPresentation = copy(cards = cards)
}

/** The section presentation under the name the movement list uses. */
typealias FastWorkspacePresentation = FastWorkspaceSectionPresentation
