package com.jalderel.ai.feature.create.fast.workspace

import kotlinx.coroutines.sync.Semaphore

/** Bounds how many video frames extractFrame decodes at once; each decode holds one permit. */
internal object VideoThumbnailLoader {
    val loadPermits = Semaphore(2)
}
