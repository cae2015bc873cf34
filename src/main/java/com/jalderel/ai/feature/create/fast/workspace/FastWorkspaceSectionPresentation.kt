/*
 * Turns a WorkspaceSection into the data its view binds: toPresentation flattens the section's
 * assets, in order, into content cards, and the resulting FastWorkspaceSectionPresentation carries
 * those cards with the section's kind, status and subtitle. withCards lets callers swap the card
 * list later while keeping the rest.
 */
package com.jalderel.ai.feature.create.fast.workspace

import app.shared.SharedHelpers
import app.util.AppUtils
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionState

/**
 * toPresentation always leaves [dance] null; its Boolean dance flag only shapes reference preview
 * actions.
 */
data class FastWorkspaceSectionPresentation(
    val kind: SectionKind,
    val status: GenerationStatus,
    val subtitle: String?,
    val cards: ArrayList<FastWorkspaceAssetCard>,
    val dance: FastDanceWorkspacePresentation?,
) {
    /**
     * copy is shallow, so the passed list itself is held and later changes to it show here.
     */
    fun withCards(cards: ArrayList<FastWorkspaceAssetCard>): FastWorkspaceSectionPresentation = copy(cards = cards)
}

/** The section presentation under the name the movement list uses. */
typealias FastWorkspacePresentation = FastWorkspaceSectionPresentation

/**
 * The section as its view binds it: a clip asset gives one card per clip, a storyboard one frame
 * card per shot and a reference asset one card per image (each with the ids and feedback targets
 * the model gives them); any other asset, or one whose payload lists none, one card of its
 * preview. A reference can be edited as SharedHelpers.resolvePreviewActions allows ([dance]
 * workspaces never regenerate directly). The section's status and subtitle pass on as they are.
 */
internal fun WorkspaceSection.toPresentation(dance: Boolean): FastWorkspaceSectionPresentation {
    // Cards keep asset order, then item order within each asset; assetIndex is used only by the
    // fallback card.
    val cards = assets.flatMapIndexed { assetIndex, asset ->
        val payload = asset.payloadObject()
        val items: List<FastWorkspaceContentCard> = when (kind) {
            // Only the first source scene asset, or null when there is none, goes to the clip
            // builder; each card's index is clip.index, not its list position.
            SectionKind.SHOTS -> FastWorkspaceClips.buildClipItems(asset, sourceSceneAssets.firstOrNull()).map { clip ->
                FastWorkspaceContentCard(
                    identity = FastWorkspaceContentIdentity(asset.id, clip.id, asset.flowIndex, kind, clip.index, asset.version,
                        AppUtils.videoClipsTarget(clip.index, asset.id, clip.id)),
                    title = clip.sceneId ?: clip.id,
                    body = clip.prompt,
                    mediaUrl = clip.videoUrl,
                    thumbnailUrl = clip.thumbnailUrl,
                    shotThumbnailSource = clip.thumbnailSource,
                    mediaType = clip.mediaType,
                    gridRows = clip.gridRows,
                    gridColumns = clip.gridColumns,
                    status = clip.status,
                )
            }
            // Wrapping just this asset in a new session state makes the loader see no other asset;
            // a null result yields no shots and so the fallback card.
            SectionKind.SCENES -> StoryboardShotLoader.loadStoryboardShots(FastAgentSessionState(assets = listOf(asset)))?.second.orEmpty()
                .mapIndexed { index, shot ->
                    FastWorkspaceContentCard(
                        identity = FastWorkspaceContentIdentity(asset.id, shot.id, asset.flowIndex, kind, index, asset.version,
                            AppUtils.storyboardFramesTarget(index, asset.id, shot.sceneId ?: shot.id, null, null)),
                        title = shot.sceneId ?: shot.id,
                        mediaUrl = shot.imageUrl ?: shot.gridImageUrl,
                        thumbnailUrl = shot.thumbnailUrl,
                        status = shot.summary.firstString("status"),
                    )
                }
            // A null payload or a missing "images" list yields no cards; without a ref_id the id
            // falls back by position, e.g. the third image of asset "a1" gets "a1:reference:2".
            SectionKind.REFERENCE -> payload?.let { objectList(it, "images") }.orEmpty().mapIndexed { index, item ->
                val image = parseAssetSource(item["image"])
                // The role doubles as title and subtitle when the item has no name.
                val role = item.firstString("role") ?: "reference"
                // needs_regen is checked before the URL, so a flagged image shows "warning" even
                // when it has one.
                FastWorkspaceContentCard(
                    identity = FastWorkspaceContentIdentity(asset.id, item.firstString("ref_id") ?: "${asset.id}:reference:$index", asset.flowIndex, kind, index, asset.version),
                    title = item.firstString("name") ?: role,
                    subtitle = role,
                    body = item.firstString("prompt_text"),
                    mediaUrl = image?.url,
                    thumbnailUrl = image?.thumbnailUrl,
                    status = when { item.firstBoolean("needs_regen", "needsRegen") == true -> "warning"; image?.url != null -> "ready"; else -> "pending" },
                    previewActions = SharedHelpers.resolvePreviewActions(item, kind, asset.version, dance),
                )
            }
            else -> emptyList()
        }
        // Kinds outside the three above always reach this card; it reuses asset.id as both ids,
        // and only SCENES gets a feedback target.
        items.ifEmpty {
            listOf(
                FastWorkspaceContentCard(
                    identity = FastWorkspaceContentIdentity(asset.id, asset.id, asset.flowIndex, kind, assetIndex, asset.version,
                        if (kind == SectionKind.SCENES) AppUtils.storyboardFramesTarget(assetIndex, asset.id, asset.id, null, null) else null),
                    title = title ?: asset.type,
                    body = payload?.firstString("prompt", "caption", "description"),
                    mediaUrl = asset.previewUrl ?: payload?.firstString("url", "image_url", "video_url"),
                    mediaType = payload?.firstString("mediaType", "media_type"),
                    status = payload?.firstString("status"),
                ),
            )
        }
    }
    // cards is copied into an ArrayList because the field requires one.
    return FastWorkspaceSectionPresentation(kind, status, subtitle, ArrayList(cards), null)
}
