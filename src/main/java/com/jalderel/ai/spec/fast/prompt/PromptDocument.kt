/*
 * Holds a prompt as an ordered list of text and resource nodes and returns new immutable copies
 * when edited. Removal, reconciliation and insertion each rebuild the list and then coalesce
 * adjacent text runs, so removing a resource between two text nodes leaves a single text node.
 * serialize flattens the nodes into the prompt string. The first-chat helpers pick persona
 * resources from the character and reference slots and pass them to the top-level part builder.
 */
package com.jalderel.ai.spec.fast.prompt

data class PromptDocument(
    val nodes: List<PromptNode>
) {
    fun removeResources(resourceId: String): PromptDocument {
        return PromptDocument(
            nodes.filterNot { node ->
                node is PromptNode.Resource && node.id == resourceId
            }
        ).coalesced()
    }

    fun reconcileResources(activeResourceIds: Set<String>): PromptDocument {
        return PromptDocument(
            nodes.filter { node ->
                node !is PromptNode.Resource || node.id in activeResourceIds
            }
        ).coalesced()
    }

    fun insert(index: Int, nodes: List<PromptNode>): PromptDocument {
        // index may equal the node count, which appends; for 3 nodes, 0..3 is accepted and 4
        // throws.
        require(index in 0..this.nodes.size) { "index is outside the document" }
        if (nodes.isEmpty()) return this
        return PromptDocument(this.nodes.take(index) + nodes + this.nodes.drop(index)).coalesced()
    }

    fun resources(): List<PromptNode.Resource> {
        return nodes.filterIsInstance<PromptNode.Resource>()
    }

    fun personaResourcesForFirstChat(): List<PromptNode.Resource> {
        // Resources without an ordinal sort after all numbered ones, and ties fall back to slot
        // declaration order, so CHARACTER_1 comes before REFERENCE_1.
        return resources()
            .filter { resource ->
                resource.kind == FastResourceKind.PERSONA &&
                    resource.sourceSlot in FIRST_CHAT_PERSONA_SLOTS
            }
            .sortedWith(
                compareBy<PromptNode.Resource> { it.ordinal ?: Int.MAX_VALUE }
                    .thenBy { it.sourceSlot.ordinal }
            )
    }

    fun buildFirstChatParts(): List<FastFirstChatFilePart> {
        return buildFirstChatParts(personaResourcesForFirstChat())
    }

    fun serialize(): String {
        // Only persona resources add text, through their prompt token; other kinds and tokenless
        // personas add nothing. Non-breaking spaces become plain spaces afterwards.
        return buildString {
            nodes.forEach { node ->
                when (node) {
                    is PromptNode.Text -> append(node.value)
                    is PromptNode.Resource -> {
                        if (node.kind == FastResourceKind.PERSONA) {
                            append(node.promptToken.orEmpty())
                        }
                    }
                }
            }
        }.replace('\u00A0', ' ')
    }

    // Merges adjacent text nodes into a single text node.
    private fun coalesced(): PromptDocument {
        val result = mutableListOf<PromptNode>()
        nodes.forEach { node ->
            val previous = result.lastOrNull()
            if (node is PromptNode.Text && previous is PromptNode.Text) {
                result.removeAt(result.lastIndex)
                result.add(PromptNode.Text(previous.value + node.value))
            } else {
                result.add(node)
            }
        }
        return PromptDocument(result)
    }

    private companion object {
        val FIRST_CHAT_PERSONA_SLOTS: Set<FastResourceSourceSlot> = setOf(
            FastResourceSourceSlot.CHARACTER_1,
            FastResourceSourceSlot.CHARACTER_2,
            FastResourceSourceSlot.REFERENCE_1,
            FastResourceSourceSlot.REFERENCE_2
        )
    }
}
