/*
 * Enumerates source slots; declaration order also breaks ties when persona resources are sorted.
 */
package com.jalderel.ai.spec.fast.prompt

enum class FastResourceSourceSlot(val wireValue: String) {
    CHARACTER_1("character1"),
    CHARACTER_2("character2"),
    REFERENCE_1("reference1"),
    REFERENCE_2("reference2"),
    MUSIC("music"),
    VIDEO("video"),
    FILE("file")
}
