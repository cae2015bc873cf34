package com.jalderel.ai.feature.create.onbeat.template

import com.jalderel.ai.mvi.SideEffect

/** 模板页的一次性副作用。 */
sealed class TemplateSideEffect : SideEffect {
    /** 跳转到参数页,携带模板 id、封面、默认素材、默认提示词与音乐 id。 */
    data class NavigateToParams(
        val templateId: String,
        val coverUrl: String = "",
        val defaultMaterialUrl: String? = null,
        val defaultPrompt: String = "",
        val musicId: Long? = null,
    ) : TemplateSideEffect()

    /** 需要登录。 */
    data object RequireLogin : TemplateSideEffect()

    /** 显示付费 sheet。 */
    data object ShowPricingSheet : TemplateSideEffect()

    /** 显示加购包 sheet。 */
    data object ShowBoostPackSheet : TemplateSideEffect()
}
