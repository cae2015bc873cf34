/*
 * Routes results from the prompt editor by kind: 0 takes a PromptDocument, 1 a removed
 * PromptNode.Resource, and any other value a FastPromptAutocompleteState that drives the resource
 * popup. The popup is a ListPopupWindow built once and cached on the view. Its click listener
 * reads view.previousResources, so the options list and the adapter labels are set together.
 */
package com.jalderel.ai.ui.widgets.prompt

import android.widget.ArrayAdapter
import androidx.appcompat.widget.ListPopupWindow
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.spec.fast.prompt.PromptNode
import kotlin.math.max

class FastPromptResultCallback(
    private val view: FastPromptEditorView,
    private val kind: Int,
) : (Any) -> Unit {
    override fun invoke(result: Any) {
        when (kind) {
            0 -> {
                val document = result as PromptDocument
                // The document is stored before the listener runs, so the listener already sees
                // the new view.document.
                view.document = document
                view.onDocumentChangedListener?.invoke(document)
                view.updateEnhanceButtonState()
            }

            1 -> {
                val removedResource = result as PromptNode.Resource
                view.onResourceRemovedListener?.invoke(removedResource)
            }

            else -> {
                val state = result as FastPromptAutocompleteState
                when {
                    // A hidden state or a disabled view closes any open popup; with no popup
                    // created yet this does nothing.
                    !state.isVisible || !view.isEnabled -> {
                        view.popupWindow?.dismiss()
                    }

                    else -> {
                        val options = state.matches
                        val anchorView = view.editor
                        var popupWindow = view.popupWindow
                        if (popupWindow == null) {
                            popupWindow = ListPopupWindow(view.context)
                            popupWindow.anchorView = anchorView
                            popupWindow.isModal = false
                            popupWindow.inputMethodMode = ListPopupWindow.INPUT_METHOD_NEEDED
                            popupWindow.setOnItemClickListener(ResourceItemClickListener(popupWindow, view))
                            view.popupWindow = popupWindow
                        }
                        // Kept in the same order as the adapter labels, so
                        // ResourceItemClickListener can map a clicked label back to its option.
                        view.previousResources = options
                        popupWindow.setAdapter(
                            ArrayAdapter(
                                view.context,
                                android.R.layout.simple_list_item_1,
                                options.map { it.displayLabel },
                            )
                        )
                        // The menu is at least the minimum width and grows to the editor width: a
                        // 240 px minimum with a 600 px editor gives 600.
                        popupWindow.width = max(
                            view.resources.getDimensionPixelSize(R.dimen.fast_prompt_resource_menu_min_width),
                            anchorView.width,
                        )
                        val menuHeight = view.resources.getDimensionPixelSize(R.dimen.fast_prompt_resource_menu_height)
                        // Only positive sizes and -1 and -2, the ListPopupWindow MATCH_PARENT and
                        // WRAP_CONTENT values, are meant to pass; zero also passes this check.
                        if (menuHeight < 0 && -2 != menuHeight && -1 != menuHeight) {
                            throw IllegalArgumentException("Invalid height. Must be a positive value, MATCH_PARENT, or WRAP_CONTENT.")
                        }
                        popupWindow.height = menuHeight
                        popupWindow.horizontalOffset = 0
                        popupWindow.setVerticalOffset(-view.resources.getDimensionPixelSize(R.dimen.fast_space_xs))
                        // The first show is posted to a later main-thread turn, while calling show
                        // on a popup that is already showing updates it in place.
                        if (!popupWindow.isShowing) {
                            view.post { popupWindow.show() }
                        } else {
                            popupWindow.show()
                        }
                    }
                }
            }
        }
    }
}
