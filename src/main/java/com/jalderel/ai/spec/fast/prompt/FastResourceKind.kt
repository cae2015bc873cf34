/*
 * Lists the resource kinds, each paired with its lowercase wire string.
 */
package com.jalderel.ai.spec.fast.prompt

enum class FastResourceKind(val wireValue: String) {
    PERSONA("persona"),
    MUSIC("music"),
    VIDEO("video"),
    FILE("file")
}
