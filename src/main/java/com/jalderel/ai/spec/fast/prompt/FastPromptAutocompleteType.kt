/*
 * Autocomplete prompt kinds, each paired with a fixed lowercase string value.
 */
package com.jalderel.ai.spec.fast.prompt

enum class FastPromptAutocompleteType(val wireValue: String) {
    MUSIC_VIDEO("music_video"),
    IMAGE("image"),
    VIDEO("video"),
}
