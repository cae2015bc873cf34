package com.jalderel.ai.spec.fast.music

interface FastMusicSelectionService {
    suspend fun loadMusicInfo(musicId: Long): Result<FastMusicInfo>

    suspend fun loadPlatformConfigs(): Result<List<FastMusicPlatformConfig>>

    /**
     * A successful Result may still hold null, so callers check both outcome and value.
     */
    suspend fun resolveSunoRedirect(url: String): Result<String?>

    suspend fun loadTrending(platform: String, limit: Int): Result<List<FastMusicTrack>>

    /**
     * A null anchor is accepted here, while loadTrending takes no anchor.
     */
    suspend fun loadUserAudio(anchor: String?, limit: Int): Result<FastUserAudioPage>

    suspend fun loadUsed(anchor: String?, limit: Int): Result<FastMusicPage>

    suspend fun saveCatalogSelection(track: FastMusicTrack): Result<Long>

    suspend fun saveUserAsset(track: FastMusicTrack): Result<Long>

    suspend fun saveUrlImport(copyUrl: String): Result<Long>

    /**
     * durationSeconds is required here, though FastMusicSource keeps it nullable; author and
     * coverUrl may be omitted. The saves answer the saved music id.
     */
    suspend fun saveLocalUpload(
        copyUrl: String,
        name: String,
        durationSeconds: Double,
        author: String = "",
        coverUrl: String = "",
    ): Result<Long>
}
