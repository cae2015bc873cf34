/*
 * Defines the closed set of user actions that the MV agent creation feature accepts, each a
 * subtype of MvAgentUserIntent, which implements UserIntent. Actions that carry input are data
 * classes, so two intents with the same fields are equal. Actions with nothing to carry are data
 * objects, which exist as a single instance each.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.feature.create.mvagent.character.CharacterSlot
import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.fast.agent.FastAgentKind as AgentKind
import com.jalderel.ai.spec.fast.capability.FastCapabilities
import com.jalderel.ai.spec.fast.create.FastCreateProduct
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot
import com.jalderel.ai.ui.widgets.music.MusicItem
import com.jalderel.ai.ui.widgets.music.TimeRange

/**
 * Because the class is sealed, a when over MvAgentUserIntent can list every case without an else
 * branch, and a new subtype makes such a when incomplete until it is handled.
 */
sealed class MvAgentUserIntent : UserIntent {
    /** 用户登录/会员/积分信息及可见性、自动模式偏好 */
    data class SetUserSession @JvmOverloads constructor(
        val isLoggedIn: Boolean,
        val isPremium: Boolean,
        val credits: Int,
        val userId: String? = null,
        val preferredPublicVisibility: Boolean = true,
        val preferredAutoMode: Boolean = true
    ) : MvAgentUserIntent()

    /** 角色槽 A / B 的"选人 / 换人"应用 */
    data class ApplyCharacterSlots(
        val slotA: CharacterSlot,
        val slotB: CharacterSlot
    ) : MvAgentUserIntent()

    data object ClearCharacters : MvAgentUserIntent()

    data class SetDefaultPrompt(val prompt: String) : MvAgentUserIntent()

    data object OpenMusicPicker : MvAgentUserIntent()

    /**
     * trimRange is nullable, so a picked track can arrive with no trim range at all.
     */
    data class MusicPicked(val music: MusicItem, val trimRange: TimeRange?) : MvAgentUserIntent()

    data class SelectMode(val mode: MvAgentMode) : MvAgentUserIntent()
    data class SetResolution(val resolution: MvResolution) : MvAgentUserIntent()
    data class SetAspectRatio(val ratio: AspectRatio) : MvAgentUserIntent()
    data class SetPublic(val isPublic: Boolean) : MvAgentUserIntent()
    data object SetPrivateHintShown : MvAgentUserIntent()
    data object ConfirmSeedanceAuthorization : MvAgentUserIntent()
    data object DismissSeedanceAuthorization : MvAgentUserIntent()
    data class SetResolutionWarningDismissed(val dismissed: Boolean) : MvAgentUserIntent()
    /**
     * Unlike SetResolutionWarningDismissed, this intent carries the dontShowAgain choice together
     * with the action of continuing.
     */
    data class ResolutionWarningContinue(val dontShowAgain: Boolean) : MvAgentUserIntent()
    /**
     * Despite its name, this carries the target value rather than asking for a flip, so sending it
     * twice requests the same state.
     */
    data class ToggleAutoMode(val auto: Boolean) : MvAgentUserIntent()

    // ===== 一键快出继承 =====
    /** 设置一键快出能力配置 */
    data class SetFastCapabilities(val capabilities: FastCapabilities) : MvAgentUserIntent()

    /** 设置创建类型 */
    data class SetCreateProduct(val product: FastCreateProduct) : MvAgentUserIntent()

    /** 一键快出带出的音乐交接状态变化 */
    data class FastMusicHandoffChanged(
        val state: FastMusicHandoffState
    ) : MvAgentUserIntent()

    /** 移除主提示词已选资源 chip */
    data class RemovePromptResource(val sourceSlot: FastResourceSourceSlot, val resourceId: String) : MvAgentUserIntent()

    /** 用户手动切换自定义模型 */
    data class ApplyCustomModels(val imageModelId: Int, val videoModelId: Int) : MvAgentUserIntent()

    data class SelectSubType(val subType: AgentKind) : MvAgentUserIntent()
    data class UpdatePrompt(val prompt: String) : MvAgentUserIntent()
    data class SelectMusic(val music: MusicItem) : MvAgentUserIntent()

    data object OptimizePrompt : MvAgentUserIntent()

    /** 切换去水印 */
    data object ToggleRemoveWatermark : MvAgentUserIntent()

    data object Submit : MvAgentUserIntent()
}
