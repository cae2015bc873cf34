/*
 * Holds the parameters for a music cover generation. hashCode and toString are overridden so that
 * a fixed music name and duration appear ahead of the six constructor fields, though neither is a
 * property.
 */
package com.jalderel.ai.feature.create.musiccover

data class MusicCoverParamsState(
    val aspectRatio: AspectRatio,
    val resolution: CoverResolution,
    val prompt: String,
    val visibility: CoverVisibility,
    val mode: CoverMode,
    val removeWatermark: Boolean
) {
    // The fixed music name and duration take part in the hash ahead of the other fields.
    override fun hashCode(): Int {
        var result = "Stargazing".hashCode()
        result = result * 31 + "00:15".hashCode()
        // equals is still the generated one over the six fields; the constant prefix is the same
        // for every instance, so equal states still hash equal.
        result = result * 31 + aspectRatio.hashCode()
        result = result * 31 + resolution.hashCode()
        result = result * 31 + prompt.hashCode()
        result = result * 31 + visibility.hashCode()
        result = result * 31 + mode.hashCode()
        result = result * 31 + removeWatermark.hashCode()
        return result
    }

    /**
     * Example output begins "MusicCoverParamsState(musicName=Stargazing, musicDuration=00:15,
     * aspectRatio=" and then lists the real fields in declaration order.
     */
    override fun toString(): String = buildString {
        append("MusicCoverParamsState(")
        append("musicName=Stargazing, ")
        append("musicDuration=00:15, ")
        append("aspectRatio=$aspectRatio, ")
        append("resolution=$resolution, ")
        append("prompt=$prompt, ")
        append("visibility=$visibility, ")
        append("mode=$mode, ")
        append("removeWatermark=$removeWatermark")
        append(")")
    }
}
