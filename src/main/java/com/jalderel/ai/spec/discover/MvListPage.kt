/*
 * Bundles a list of MvListItem with a nullable anchor, an end flag and optional MvMusicInfo.
 */
package com.jalderel.ai.spec.discover

data class MvListPage(
    val anchor: String?,
    val end: Boolean,
    val musicInfo: MvMusicInfo?,
    val list: List<MvListItem>,
)
