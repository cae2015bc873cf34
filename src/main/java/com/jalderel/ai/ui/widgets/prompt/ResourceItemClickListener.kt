/*
 * Handles a click in the resource popup by matching the clicked label against previousResources,
 * where the first option with a matching label wins. The popup closes only if acceptOption accepts
 * that option.
 */
package com.jalderel.ai.ui.widgets.prompt

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.ListPopupWindow

class ResourceItemClickListener(
    private val popup: ListPopupWindow,
    private val editor: FastPromptEditorView,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        val label = popup.listView?.adapter?.getItem(position) as? String
        val option = editor.previousResources.firstOrNull { it.displayLabel == label }
        if (option != null && editor.editor.acceptOption(option)) {
            popup.dismiss()
        }
    }
}
