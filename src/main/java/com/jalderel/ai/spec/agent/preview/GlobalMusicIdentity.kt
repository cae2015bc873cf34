/*
 * Immutable value holding a list of genre tags; equality compares list contents.
 */
package com.jalderel.ai.spec.agent.preview

data class GlobalMusicIdentity(
    val genreTags: List<String>,
)
