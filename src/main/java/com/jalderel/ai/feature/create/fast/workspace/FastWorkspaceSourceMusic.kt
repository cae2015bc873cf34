package com.jalderel.ai.feature.create.fast.workspace

/**
 * url and sourceMessageId are required. The descriptive fields and duration may be absent.
 */
internal data class FastWorkspaceSourceMusic(
  val url: String,
  val title: String?,
  val artist: String?,
  val coverUrl: String?,
  val durationSeconds: Double?,
  val sourceMessageId: String,
)

/** The source music under the name the music-analysis card uses. */
internal typealias SourceMusic = FastWorkspaceSourceMusic
