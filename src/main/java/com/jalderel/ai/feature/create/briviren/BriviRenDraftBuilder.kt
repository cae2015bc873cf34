/*
 * Builds a BriviRenDraft from the create-workspace state and the server capabilities, or returns
 * null when a required piece is missing. buildDraft maps the persona to a feature, takes that
 * feature's number of images, derives the audio window, resolves the scene preset, aspect ratio
 * and effect mode, and then assembles the draft. A missing track, a missing scene, an unmapped
 * listed scene or a non-numeric music id each yield null.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.feature.create.workspace.CreateWorkspaceState
import com.jalderel.ai.feature.create.workspace.BriviRenPersona
import com.jalderel.ai.spec.briviren.BriviRenAspectPolicy
import com.jalderel.ai.spec.briviren.BriviRenCapabilities
import com.jalderel.ai.spec.briviren.BriviRenCapabilitiesPolicy
import com.jalderel.ai.spec.briviren.BriviRenDraft
import com.jalderel.ai.spec.briviren.BriviRenFeature
import com.jalderel.ai.spec.briviren.BriviRenImageInput
import com.jalderel.ai.spec.briviren.BriviRenSceneSelection
import com.jalderel.ai.spec.briviren.BriviRenScenes

internal object BriviRenDraftBuilder {
    fun buildDraft(
        state: CreateWorkspaceState,
        capabilities: BriviRenCapabilities
    ): BriviRenDraft? {
        val music = state.music ?: return null
        val ui = state.briviRen
        val feature = when (ui.persona) {
            BriviRenPersona.SOLO -> BriviRenFeature.SOLO
            BriviRenPersona.DUET -> BriviRenFeature.DUET
            BriviRenPersona.PET -> BriviRenFeature.PET
        }
        // The trim end is used only if it lies after the start. Otherwise the window runs from the
        // start for the track length, with a minimum of 10 s. For example, no trim and a 7000 ms
        // track give 0–10000, and a 5000–3000 trim on a 20000 ms track gives 5000–25000.
        val audioStartMs = state.musicTrimRange?.startMs ?: 0L
        val audioEndMs = state.musicTrimRange?.endMs
            ?.takeIf { it > audioStartMs }
            ?: (audioStartMs + maxOf(music.durationMs, 10_000L))
        val requiredImages = feature.imageCount
        // Takes at most imageCount slots, and a null slot still becomes an input with an empty
        // local URI and zero size. The remote URL comes from the stored URL, falling back to the
        // URI, and either is used only if it starts with http.
        val images = ui.images.take(requiredImages)
            .map { image ->
                BriviRenImageInput(
                    localUri = image?.uri.orEmpty(),
                    remoteUrl = image?.remoteUrl?.takeIf { it.startsWith("http") }
                        ?: image?.uri?.takeIf { it.startsWith("http") },
                    mimeType = image?.mimeType,
                    byteCount = image?.byteCount ?: 0L,
                    width = image?.width ?: 0,
                    height = image?.height ?: 0
                )
            }
        val scene = ui.scene ?: return null
        // A custom scene takes the feature's default preset, while a listed scene must map to a
        // wire id or the draft is dropped.
        val scenePresetId = if (scene.customFlag) {
            feature.defaultScenePresetId
        } else {
            BriviRenScenes.wireId(
                feature = feature,
                uiOrWireId = scene.sceneId
            ) ?: return null
        }
        // Only a SOLO draft whose first image has a positive width gets a ratio matched to the
        // photo; every other draft uses 9:16.
        val requestedAspectRatio = images.firstOrNull()
            ?.takeIf { feature == BriviRenFeature.SOLO && it.width > 0 }
            ?.let { BriviRenAspectPolicy.closest(it.width, it.height) }
            ?: "9:16"
        val effectCode = BriviRenCapabilitiesPolicy.resolveMode(
            requestedArtText = ui.spotlightText,
            capabilities = capabilities
        )
        // Watermark removal needs both premium and the toggle, and a user id that cannot be parsed
        // becomes null.
        return BriviRenDraft(
            feature = feature,
            images = images,
            scene = BriviRenSceneSelection(
                presetId = scenePresetId,
                label = scene.sceneName,
                prompt = scene.scenePrompt,
                custom = scene.customFlag,
            ),
            musicId = music.id.toLongOrNull() ?: return null,
            musicName = music.title,
            musicArtist = music.artist,
            audioUrl = music.url,
            selectionStartMs = audioStartMs,
            selectionEndMs = audioEndMs,
            userPrompt = state.prompt,
            generationMode = effectCode,
            aspectRatio = requestedAspectRatio,
            enablePublic = ui.isPublic,
            removeWatermark = state.isPremium && ui.removeWatermark,
            userId = state.userId?.toLongOrNull(),
        )
    }
}
