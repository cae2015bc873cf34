/*
 * Pairs an import URL with a task id, used as its label.
 */
package com.jalderel.ai.ui.widgets.music

data class UrlImport(
    val taskId: String,
    val url: String,
) : Labeled {
    override fun getLabel() = taskId
}
