package com.jalderel.ai.feature.create.onbeat.template

import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.discover.EffectLabel

/** 模板页意图。 */
sealed class TemplateUserIntent : UserIntent {

    /** 加载标签。 */
    data object LoadLabels : TemplateUserIntent()

    /** 选择标签(可为空)。 */
    data class SelectTag(val label: EffectLabel?) : TemplateUserIntent()

    /** 加载下一页。 */
    data object LoadMore : TemplateUserIntent()

    /** 加载模板列表。 */
    data object LoadTemplates : TemplateUserIntent()

    /** 选择某个模板。 */
    data class SelectTemplate(val templateId: String) : TemplateUserIntent()

    /** 设置当前登录态、会员状态与积分余额。 */
    data class SetUserSession(val isLoggedIn: Boolean, val isPremium: Boolean, val credits: Int) : TemplateUserIntent()
}
