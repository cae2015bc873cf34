/*
 * Reacts to a tapped scene preset in the scene dialog and is passed around as a function. The
 * constructor used fixes the mode: the one-argument form gives edit mode, and the two-argument
 * form gives select mode. Edit mode returns the full scene and closes the dialog. Select mode
 * either asks for custom input or only updates the highlighted card.
 */
package app.briviren

import androidx.fragment.app.setFragmentResult
import com.jalderel.ai.feature.create.workspace.photo.BriviRenSceneDialogFragment
import ui.TextViewUtils

/** Scene Dialog 클릭 핸들러 묶음입니다. isEdit 필드로 두 동작을 분기합니다. */
class SceneSelectionHandler : (BriviRenScenePreset) -> Unit {
    private val fragment: BriviRenSceneDialogFragment
    private val isEdit: Boolean

    constructor(fragment: BriviRenSceneDialogFragment) {
        this.fragment = fragment
        isEdit = true
    }

    /**
     * This overload selects the non-edit mode; the tag value is not stored.
     */
    constructor(fragment: BriviRenSceneDialogFragment, tag: String) {
        this.fragment = fragment
        isEdit = false
    }

    override fun invoke(preset: BriviRenScenePreset) {
        if (isEdit) {
            val scene = preset.scene
            // The whole scene is sent with open_edit (id, name, prompt and custom flag), so the
            // receiver can rebuild it without another lookup.
            fragment.setFragmentResult(
                "create_workspace_photo_scene",
                TextViewUtils.bundleOf(
                    "open_edit" to true,
                    "scene_id" to scene.sceneId,
                    "scene_name" to scene.sceneName,
                    "scene_prompt" to scene.scenePrompt,
                    "scene_custom" to scene.customFlag,
                ),
            )
            fragment.dismiss()
        } else {
            // custom 시나리오는 커스텀 입력 화면을 열고, 나머지는 선택만 갱신합니다.
            val scene = preset.scene
            if (scene.customFlag) {
                fragment.setFragmentResult("create_workspace_photo_scene", TextViewUtils.bundleOf("open_custom" to true))
                fragment.dismiss()
            } else {
                // A premade scene keeps the dialog open and only moves the selection. If the
                // adapter is null, nothing happens.
                fragment.adapter?.updateSelection(scene.sceneId)
            }
        }
    }
}
