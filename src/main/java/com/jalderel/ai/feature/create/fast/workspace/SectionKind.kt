package com.jalderel.ai.feature.create.fast.workspace

/** Kind of a workspace section, mapped from an asset's type. */
enum class SectionKind {
    MUSIC_TRACK,
    VISUAL_STYLE,
    REFERENCE,
    CHOREOGRAPHY,
    MOVEMENT_ARC,
    CREATIVE_BRIEF,
    SCENE_PLAN,
    SCENES,
    DANCE_GRIDS,
    DANCE_DIRECTION,
    DANCE_CLIPS,
    SHOTS,
    FINAL,
    OTHER,
}

/** The section kind under the names the content cards and previews use. */
typealias FastWorkspaceContentKind = SectionKind
typealias PreviewCardKind = SectionKind
