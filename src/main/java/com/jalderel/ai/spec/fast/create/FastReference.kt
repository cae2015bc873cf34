package com.jalderel.ai.spec.fast.create

/**
 * Ordered Fast reference media in one of two slots; source slot, role key and
 * ordinal are derived from the slot and must match it.
 */
data class FastReference(
    val slot: Int,
    val identity: String,
    val url: String,
    val mediaType: String,
    val sourceSlot: String = "reference${slot + 1}",
    val roleKey: String = if (slot == 0) "role_a" else "role_b",
    val ordinal: Int = slot + 1,
) {
    /**
     * Derived fields may be passed explicitly, but any value unlike the slot-derived default
     * throws; slot 1 requires "reference2", "role_b" and ordinal 2.
     */
    init {
        require(slot in 0..1) { "Fast supports exactly two ordered reference slots" }
        require(sourceSlot == "reference${slot + 1}") { "sourceSlot must match slot order" }
        require(roleKey == if (slot == 0) "role_a" else "role_b") {
            "roleKey must match slot order"
        }
        require(ordinal == slot + 1) { "ordinal must match slot order" }
    }
}
