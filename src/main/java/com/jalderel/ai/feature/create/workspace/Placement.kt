/*
 * Holds where one asset goes: its slot, an optional role key and its ordinal position.
 */
package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.spec.fast.prompt.FastResourceRoleKey
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot

data class Placement(
    val sourceSlot: FastResourceSourceSlot,
    val roleKey: FastResourceRoleKey?,
    val ordinal: Int,
)
