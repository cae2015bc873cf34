package com.jalderel.ai.feature.create.mvagent.character

/** The character slot (A or B) that a picker selection or clear goes to. */
enum class CharacterPickerAction {
    A, B;

    companion object {
        /** The names the picker's state collector reads the slots under. */
        val SlotA = A
        val SlotB = B
    }
}
