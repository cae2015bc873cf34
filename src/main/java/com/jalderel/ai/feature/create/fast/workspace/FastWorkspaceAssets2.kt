/*
 * Turns the agent session state into workspace payloads: a storyboard pairing of the video-clips
 * asset with per-shot JSON summaries, and a final-video card for the post-production output.
 * buildStoryboardPayload takes the video-clips and storyboard assets chosen by latestAsset, passes
 * them to FastWorkspaceClips.buildClipItems, and flattens each clip into an insertion-ordered
 * JsonObject. buildFinalVideoAsset resolves the selected final version and gives up unless its
 * status is ready. It then looks up the matching post-production asset to read a share URL and a
 * few payload fields.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionState
import com.jalderel.ai.spec.fast.final_.FastFinalAssetSelection
import com.jalderel.ai.spec.fast.final_.FastFinalAssetVersion
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal object FastWorkspaceAssets2 {
  private const val PostProductionAssetType = "post_production"
  private const val StoryboardAssetType = "storyboard"
  private const val VideoClipsAssetType = "video_clips"
  /**
   * Single-entry sets, because latestAsset takes a set of accepted types.
   */
  private val videoClipAssetTypes = setOf(VideoClipsAssetType)
  private val storyboardAssetTypes = setOf(StoryboardAssetType)

  /**
   * Returns null when no video-clips asset is found. A missing storyboard asset is passed on as
   * null instead of stopping the build. The pair holds the video-clips asset and one summary per
   * clip item, in the order buildClipItems returns them.
   */
  fun buildStoryboardPayload(state: FastAgentSessionState): Pair<FastWorkspaceAsset, List<FastWorkspaceShotSummary>>? {
    val videoClipAsset = latestAsset(state, videoClipAssetTypes) ?: return null
    val storyboardAsset = latestAsset(state, storyboardAssetTypes)
    val shots = FastWorkspaceClips.buildClipItems(videoClipAsset, storyboardAsset)
      .map { shot ->
        val summary =
          JsonObject(
            LinkedHashMap<String, JsonElement>().apply {
              putString("id", shot.id)
              // The index is converted to Double so it goes through the same putDouble helper as
              // order and the time fields.
              putDouble("index", shot.index.toDouble())
              putDouble("order", shot.order)
              putString("assetId", shot.assetId)
              putString("phaseId", shot.phaseId)
              putString("sceneId", shot.sceneId)
              putString("sourceSceneId", shot.sourceSceneId)
              putDouble("startSeconds", shot.startSeconds)
              putDouble("endSeconds", shot.endSeconds)
              putDouble("durationSeconds", shot.durationSeconds)
              putString("prompt", shot.prompt)
              putString("negativePrompt", shot.negativePrompt)
              putStringList("imageUrls", shot.imageUrls)
              putString("videoUrl", shot.videoUrl)
              // The JSON key is coverUrl but the value is the clip's thumbnailUrl, matching the
              // coverUrl field of FastWorkspaceShotSummary below.
              putString("coverUrl", shot.thumbnailUrl)
              putBoolean("lipsync", shot.lipsync)
              putBoolean("playable", shot.playable)
              putBoolean("retryable", shot.retryable)
              putString("errorMessage", shot.errorMessage)
              putString("status", shot.status)
              putString(
                "thumbnailSource",
                when (shot.thumbnailSource) {
                  ThumbnailSourceType.COVER -> "cover"
                  ThumbnailSourceType.PLACEHOLDER -> "placeholder"
                  ThumbnailSourceType.SOURCE_IMAGE -> "source-image"
                  ThumbnailSourceType.SOURCE_SCENE -> "source-scene"
                  ThumbnailSourceType.VIDEO_THUMBNAIL -> "video-thumbnail"
                },
              )
              putElement(
                "metadata",
                shot.metadata.pickFields("status", "model", "prompt", "seed", "error", "task_id"),
              )
            },
          )
        FastWorkspaceShotSummary(
          summary = summary,
          id = shot.id,
          phaseId = shot.phaseId,
          videoUrl = shot.videoUrl,
          coverUrl = shot.thumbnailUrl,
        )
      }

    return videoClipAsset to shots
  }

  fun buildFinalVideoAsset(state: FastAgentSessionState): StoryboardCard? {
    // Returns null when resolve finds no selection, and also just below when the selected
    // version's post-production status is not ready.
    val selection = FastFinalAssetSelection.resolve(state.finalVersions, null) ?: return null
    if (!FastFinalAssetVersion.isReadyStatus(selection.postProductionStatus)) {
      return null
    }

    // The asset must be of type post_production with the selected asset id. flowIndex narrows the
    // match only when the selection carries one, so a null flowIndex accepts the first id match
    // from any flow.
    val postProductionAsset = state.assets.firstOrNull { asset ->
      asset.type == PostProductionAssetType &&
        asset.id == selection.assetId &&
        (selection.flowIndex == null || asset.flowIndex == selection.flowIndex)
    }
    // When no matching asset exists, payload and shareUrl are null and the card is still built
    // from the selection alone.
    val payload = postProductionAsset?.payloadObject()
    // Looks up both the snake_case and the camelCase spelling of the key.
    val shareUrl = payload?.firstString("share_url", "shareUrl")

    return StoryboardCard(
      stage = ArtifactKind.POST_PRODUCTION,
      id = "storyboard:final-video:${selection.assetId.trimOrDefault("latest")}",
      title = "Final Video",
      kind = "video",
      mediaUrl = selection.videoUrl ?: shareUrl ?: selection.thumbnailUrl,
      metadata =
        JsonObject(
          LinkedHashMap<String, JsonElement>().apply {
            putString("stage", PostProductionAssetType)
            putString("id", selection.assetId)
            putString("assetId", selection.assetId)
            putString("source", "post-production")
            // The literal ready is written because the isReadyStatus check above already passed.
            // The raw status goes under postProductionStatus.
            putString("status", "ready")
            putString("postProductionStatus", selection.postProductionStatus)
            putString("videoUrl", selection.videoUrl)
            putString("thumbnailUrl", selection.thumbnailUrl)
            putString("shareUrl", shareUrl)
            putDouble("durationSeconds", selection.durationSeconds)
            putElement(
              "metadata",
              payload?.pickFields("status", "width", "height", "clip_count", "coverage"),
            )
          },
        ),
    )
  }
}
