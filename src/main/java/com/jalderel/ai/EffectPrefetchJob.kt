package com.jalderel.ai

import app.cache.onbeat.OnbeatCacheData

// Prefetches the effect labels and the first page of effect videos, skipping the fetch when a
// cached copy already exists. Any service failure ends the job without saving anything.
class EffectPrefetchJob(private val app: JalderelApplication) {
    suspend fun run() {
        // Any stored copy, whatever its age, skips both fetches; this job never refreshes it.
        if (app.onbeatCacheStore.load() != null) return
        val labels = app.discoverService.listEffectLabels().getOrElse { return }
        val videos = app.discoverService.listEffectVideos(
            null, 20, emptyList(),
        ).getOrElse { return }
        // Saved only when both calls succeed, so a partial result is never cached.
        app.onbeatCacheStore.save(OnbeatCacheData(labels.map { it.labelName }, videos))
    }
}
