package com.jalderel.ai.spec.briviren

/**
 * Per-canvas scene selection for a Photo Karaoke session.
 *
 * Two independent axes live here:
 *
 * 1. **Preset axis** — exactly one preset id.
 * 2. **Prompt axis** — where the prompt comes from:
 *    - [promptSource] = `"preset"`: the preset's own prompt is used.
 *    - [promptSource] = `"custom"`: the user typed [prompt].
 */
data class BriviRenSceneSelection(
    /** UI or wire preset id. */
    val presetId: String,
    /** Display label. */
    val label: String,
    /** User prompt; only meaningful when [custom] is true. */
    val prompt: String,
    /** When true the user's [prompt] is used. */
    val custom: Boolean,
) {
    /** `"custom"` when the user typed a prompt, otherwise `"preset"`. */
    val promptSource: String get() = if (custom) "custom" else "preset"

    /**
     * The preset id to send on the wire. A custom selection sends the default
     * preset of its theme (Solo when the theme is unknown); otherwise [presetId]
     * is sent as is.
     */
    val wirePresetId: String
        get() = if (custom) {
            // A shared id resolves by featureForPreset's priority, so a custom "studio" sends the
            // Pet default, not the Solo one.
            val feature = BriviRenScenes.featureForPreset(presetId)
            BriviRenScenes.defaultPresetId(feature ?: BriviRenFeature.SOLO)
        } else {
            // Non-custom ids go out unmapped, so a UI alias such as "jazz" is sent as is.
            presetId
        }
}
