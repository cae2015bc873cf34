/*
 * Builds the scene choices offered for each photo persona. scenesFor always puts one shared custom
 * preset first and then appends that persona's fixed list of premade scenes. buildPreset makes
 * each premade entry: it maps the persona to its feature and looks up the prompt text by feature
 * and scene id. Only the custom entry has no thumbnail.
 */
package app.briviren

import com.jalderel.ai.R
import com.jalderel.ai.feature.create.workspace.BriviRenScene
import com.jalderel.ai.feature.create.workspace.PhotoPersona
import com.jalderel.ai.spec.briviren.BriviRenFeature
import com.jalderel.ai.spec.briviren.BriviRenSceneCatalogPolicy

object BriviRenScenePresets {

    /**
     * One instance is shared by every persona list. Its empty prompt and null image mark it as the
     * scene the user writes.
     */
    private val CUSTOM_PRESET = BriviRenScenePreset(
        scene = BriviRenScene(
            sceneId = "custom",
            sceneName = "Custom",
            scenePrompt = "",
            customFlag = true,
        ),
        imageRes = null,
    )

    /** 각 persona의 시나리오 목록을 반환합니다. 맨 앞은 Custom 프리셋입니다. */
    fun scenesFor(persona: PhotoPersona): List<BriviRenScenePreset> =
        listOf(CUSTOM_PRESET) + when (persona) {
            // Six premade scenes, so the full SOLO list has seven entries, with custom at index 0.
            PhotoPersona.SOLO -> listOf(
                buildPreset(persona, "studio", "Studio", R.drawable.create_scene_studio),
                buildPreset(persona, "fisheye", "Fisheye", R.drawable.create_scene_fisheye),
                buildPreset(persona, "supercar", "Supercar", R.drawable.create_scene_supercar),
                buildPreset(persona, "jazz", "Jazz", R.drawable.create_scene_jazz),
                buildPreset(persona, "bar", "Bar", R.drawable.create_scene_bar),
                buildPreset(persona, "home", "Home", R.drawable.create_scene_home),
            )

            // Thumbnails reuse the solo drawables, so "duet" shows the studio image.
            PhotoPersona.DUET -> listOf(
                buildPreset(persona, "duet", "Duet", R.drawable.create_scene_studio),
                buildPreset(persona, "native", "Native", R.drawable.create_scene_fisheye),
                buildPreset(persona, "diner", "Diner", R.drawable.create_scene_supercar),
                buildPreset(persona, "lazy", "Lazy", R.drawable.create_scene_jazz),
                buildPreset(persona, "polaroid", "Polaroid", R.drawable.create_scene_bar),
            )

            // The ids "bar" and "studio" also appear under SOLO, but here their prompts are looked
            // up under PET.
            PhotoPersona.PET -> listOf(
                buildPreset(persona, "bar", "Bar", R.drawable.create_scene_bar),
                buildPreset(persona, "journey", "Journey", R.drawable.create_scene_fisheye),
                buildPreset(persona, "skiing", "Skiing", R.drawable.create_scene_supercar),
                buildPreset(persona, "studio", "Studio", R.drawable.create_scene_studio),
                buildPreset(persona, "cowboy", "Cowboy", R.drawable.create_scene_jazz),
            )
        }

    private fun buildPreset(persona: PhotoPersona, id: String, name: String, imageRes: Int): BriviRenScenePreset {
        // The when has no else branch, so a new persona value will not compile until it is mapped
        // here.
        val feature = when (persona) {
            PhotoPersona.SOLO -> BriviRenFeature.SOLO
            PhotoPersona.DUET -> BriviRenFeature.DUET
            PhotoPersona.PET -> BriviRenFeature.PET
        }
        // If the policy has no prompt for this feature and id pair, it returns null and the prompt
        // becomes an empty string, so the preset is still built.
        val prompt = BriviRenSceneCatalogPolicy.prompt(feature, id) ?: ""
        return BriviRenScenePreset(
            scene = BriviRenScene(
                sceneId = id,
                sceneName = name,
                scenePrompt = prompt,
                customFlag = false,
            ),
            imageRes = imageRes,
        )
    }
}
