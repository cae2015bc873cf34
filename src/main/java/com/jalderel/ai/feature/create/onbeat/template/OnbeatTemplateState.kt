/*
 * Holds one snapshot of the template screen's state as a data class, so a change means copying it:
 * templates and effect labels, the selected label filter, loading and error flags, cursor paging
 * and session details.
 */
package com.jalderel.ai.feature.create.onbeat.template

import com.jalderel.ai.spec.discover.EffectLabel

data class OnbeatTemplateState(
    // data
    val templates: List<TemplateItem>,
    val effectLabels: List<EffectLabel>,

    // filter state
    val selectedLabel: EffectLabel?,

    // flags
    val isLoadingLabels: Boolean,
    val isLoadingTemplates: Boolean,
    val error: String?,

    // pagination
    val cursor: String?,
    val hasMore: Boolean,
    val isLoadingMore: Boolean,

    // session
    val isLoggedIn: Boolean,
    val isPremium: Boolean,
    val credits: Int,
)
