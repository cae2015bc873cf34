/*
 * Picks the best ready MP4 render twice: once among renders matching the server config, and once
 * among all ready renders.
 */
package com.jalderel.ai.spec.fast.final_

object FastMp4Selector {
    fun select(renders: List<FastRenderedMp4>, watermark: Boolean? = null): FastMp4Selection {
        val ready = renders.filter { it.status == FastRenderTaskStatus.READY && !it.url.isNullOrBlank() }
        // The ordering puts renders flagged current first, then the newest creation time, with a
        // null time ranked oldest, then the highest record id. For example, two current renders
        // with the same time resolve to the one with record id 9 over 4.
        val ordering = compareByDescending<FastRenderedMp4> { it.isCurrent }
            .thenByDescending { it.createdAtEpochMillis ?: Long.MIN_VALUE }
            .thenByDescending { it.recordId }
        val current = ready
            .filter { it.serverConfigMatch == FastServerConfigMatch.MATCH && (watermark == null || it.watermark == watermark) }
            .sortedWith(ordering)
            .firstOrNull()
        // Falls back to the best ready render when no render matches the current config.
        val preview = current ?: ready.sortedWith(ordering).firstOrNull()
        return FastMp4Selection(current = current, preview = preview)
    }
}
