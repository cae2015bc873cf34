package com.jalderel.ai

// Requests the first trending songs page; the returned result is ignored.
class PrefetchTrendingSongsJob(private val app: JalderelApplication) {
    suspend fun run() {
        // Page size is 50; a failure result is dropped along with the data.
        app.musicService.listTrendingSongs(null, 50, null)
    }
}
