/*
 * One comparator whose ordering is chosen by variant, with target supplying the context that
 * ordering needs. Variant 0 delegates to a cache entry comparator and breaks ties by file
 * modification time. Variant 1 orders workspace sections by sort key for the session mode. Variant
 * 2 orders prompt chip spans by their start in the text. Any other value orders the buttons of a
 * toggle group.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.text.Spannable
import android.view.ViewGroup
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionState
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceSectionUiModel
import com.jalderel.ai.feature.create.fast.workspace.sortKey
import com.jalderel.ai.ui.widgets.prompt.PromptChipSpan
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import java.io.File

class SortComparator(val target: Any?, val variant: Int) : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        when (variant) {
            0 -> {
                val compare = (target as CacheEntryComparator).compare(first, second)
                // Equal entries fall back to their modification time.
                return if (compare == 0) {
                    compareValues((first as File).lastModified(), (second as File).lastModified())
                } else {
                    compare
                }
            }
            1 -> {
                val state = target as FastAgentSessionState
                // Both sections are ranked by sortKey of their kind under the same session mode,
                // so the mode decides the resulting order.
                return compareValues(
                    sortKey((first as FastWorkspaceSectionUiModel).kind, state.mode),
                    sortKey((second as FastWorkspaceSectionUiModel).kind, state.mode),
                )
            }
            2 -> {
                val text = target as CharSequence
                // Earlier spans sort first. A span not attached to the text gets -1 from
                // getSpanStart and therefore sorts before every attached span.
                val start = (text as Spannable).getSpanStart(first as PromptChipSpan)
                return compareValues(start, (text as Spannable).getSpanStart(second as PromptChipSpan))
            }
            else -> {
                val button = first as MaterialButton
                val otherButton = second as MaterialButton
                val group: ViewGroup = target as MaterialButtonToggleGroup
                // Buttons compare on A first, then unpressed before pressed, then by child index
                // in the group, so two distinct children never compare equal.
                var compareTo = button.A.compareTo(otherButton.A)
                if (compareTo == 0) {
                    compareTo = button.isPressed.compareTo(otherButton.isPressed)
                    if (compareTo == 0) {
                        compareTo = group.indexOfChild(button).compareTo(group.indexOfChild(otherButton))
                    }
                }
                return compareTo
            }
        }
    }
}
