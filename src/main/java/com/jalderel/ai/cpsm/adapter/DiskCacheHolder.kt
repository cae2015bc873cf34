package com.jalderel.ai.cpsm.adapter

import coil.disk.DiskCache

/**
 * wraps coil's [DiskCache].
 *
 * holds the disk cache reference used by [CacheLookup] (reads) and [CacheWriter] (writes).
 */
internal class DiskCacheHolder(
    val diskCache: DiskCache,
)
