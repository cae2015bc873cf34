/*
 * Immutable record of one scene's descriptive attributes; the last three fields have defaults, so
 * a scene can be built without transition or rhythm details.
 */
package com.jalderel.ai.spec.agent.preview

data class SceneItem(
    val sceneId: String,
    val sceneName: String,
    val timeRange: String,
    val locationId: String,
    val sceneStyle: String,
    val lighting: String,
    val atmosphere: String,
    val narrativeFunction: String,
    val groundingSource: List<String>,
    val transitionIn: String = "",
    val transitionOut: String = "",
    val editingRhythm: String = ""
)
