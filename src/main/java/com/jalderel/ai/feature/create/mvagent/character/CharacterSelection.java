package com.jalderel.ai.feature.create.mvagent.character;

/**
 * Selection state in the character picker.
 */
public interface CharacterSelection {
}
