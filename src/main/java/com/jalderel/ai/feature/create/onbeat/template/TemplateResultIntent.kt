/*
 * Fetch outcomes fed into the store's reduceResult. TemplatesLoaded replaces the template list,
 * while MoreTemplatesLoaded appends to it. Both default to a null cursor with hasMore true, and a
 * null cursor stops further LoadMore requests.
 */
package com.jalderel.ai.feature.create.onbeat.template

import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.spec.discover.EffectLabel

sealed class TemplateResultIntent : ResultIntent {
    data class LabelsLoaded(val labels: List<EffectLabel>) : TemplateResultIntent()
    data object LabelsFailed : TemplateResultIntent()
    data class TemplatesLoaded(
        val templates: List<TemplateItem>,
        val cursor: String? = null,
        val hasMore: Boolean = true,
    ) : TemplateResultIntent()
    data class MoreTemplatesLoaded(
        val templates: List<TemplateItem>,
        val cursor: String? = null,
        val hasMore: Boolean = true,
    ) : TemplateResultIntent()
    data class LoadFailed(val error: String) : TemplateResultIntent()
}
