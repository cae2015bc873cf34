/*
 * Fetches the store asks for: labels, a first template page, or the page after the anchor cursor.
 */
package com.jalderel.ai.feature.create.onbeat.template

import com.jalderel.ai.mvi.Command

sealed class TemplateCommand : Command {
    data object FetchLabels : TemplateCommand()
    data class FetchTemplates(val effectsTypeId: Long?) : TemplateCommand()
    data class FetchMore(val effectsTypeId: Long?, val anchor: String) : TemplateCommand()
}
