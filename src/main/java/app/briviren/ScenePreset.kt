package app.briviren

import androidx.annotation.DrawableRes
import com.jalderel.ai.feature.create.workspace.BriviRenScene

/**
 * 시나리오 UI 모델입니다.
 *
 * - Premade: scene.customFlag == false, imageRes != null (drawable 썸네일).
 * - Custom: scene.customFlag == true, imageRes == null.
 */
data class BriviRenScenePreset(
    val scene: BriviRenScene,
    @param:DrawableRes val imageRes: Int?,
)
