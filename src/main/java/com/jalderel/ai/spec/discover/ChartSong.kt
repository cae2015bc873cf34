/*
 * One song entry of a chart, as listChartSongs returns.
 */
package com.jalderel.ai.spec.discover

data class ChartSong(
    val musicId: Long,
    val coverUrl: String,
    val name: String,
    val author: String,
    val url: String,
    val ranking: Int,
    val remixCount: Int,
)
