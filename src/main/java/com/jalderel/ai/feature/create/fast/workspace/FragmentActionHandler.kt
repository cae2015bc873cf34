/*
 * Serves as one untyped callback whose behaviour is picked by kind. Kind 0 sets a chat suggestion,
 * kind 1 reports whether the reference controller state is selected, and any other value opens the
 * media picker for an attachment type.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.agent.FastAttachmentType
import com.jalderel.ai.feature.create.fast.agent.FastAgentChatView

class FragmentActionHandler(
    private val fragment: FastWorkspaceHostFragment,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? =
        when (kind) {
            0 -> {
                val suggestion = input as String?
                (fragment.binding?.conversation as FastAgentChatView?)?.setExternalSuggestion(suggestion.orEmpty())
                Unit
            }
            1 -> {
                // The cast throws if the input is not a non-null String. The value itself is not
                // used, and any missing link in the chain yields false.
                input as String
                fragment.referenceController
                    ?.state
                    ?.value
                    ?.isSelected
                    ?: false
            }
            else -> {
                val message = input as FastAttachmentType
                fragment.mediaPickerLauncher.launch(arrayOf(fragment.attachmentMimeType(message)), null)
                Unit
            }
        }
}
