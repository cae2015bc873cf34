package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.spec.fast.prompt.FastResourceKind
import com.jalderel.ai.spec.fast.prompt.FastResourceRoleKey
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot

/**
 * Picks the placement of a new asset from how many image or persona assets already exist:
 * the first two take the reference slots with a roleKey, later ones the file slot.
 */
object PlacementResolver {
    fun resolvePlacement(existing: List<CreateWorkspacePromptAsset>): Placement {
        // A null mimeType never matches, so kind alone decides; kind defaults to PERSONA, so
        // assets built without a kind are counted.
        val personaCount = existing.count {
            (it.mimeType.orEmpty()).startsWith("image/") || it.kind == FastResourceKind.PERSONA
        }
        val isSecondReference = personaCount == 1
        // Counts 0 and 1 get the reference slots; with 3 counted assets the new one goes to FILE
        // with ordinal 4 and no roleKey.
        return when {
            isSecondReference -> Placement(
                sourceSlot = FastResourceSourceSlot.REFERENCE_2,
                roleKey = FastResourceRoleKey.ROLE_B,
                ordinal = 2,
            )
            personaCount == 0 -> Placement(
                sourceSlot = FastResourceSourceSlot.REFERENCE_1,
                roleKey = FastResourceRoleKey.ROLE_A,
                ordinal = 1,
            )
            else -> Placement(
                sourceSlot = FastResourceSourceSlot.FILE,
                roleKey = null,
                ordinal = personaCount + 1,
            )
        }
    }
}
