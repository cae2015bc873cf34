/*
 * Implements RemoteConfigService with constants that ignore the key, so nothing is fetched and no
 * value ever changes.
 */
package com.jalderel.ai.adapter.config

import com.jalderel.ai.spec.config.RemoteConfigService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * RemoteConfigService stand-in that answers every lookup with a fixed value.
 */
class FirebaseRemoteConfigAdapter : RemoteConfigService {

    override suspend fun fetchAndActivate(): Boolean = true

    override fun getBoolean(key: String): Boolean = true

    override fun getLong(key: String): Long = 0L

    override fun getString(key: String): String = ""

    /**
     * The empty flow completes at once without emitting, so collectors never receive an update.
     */
    override fun observeUpdates(): Flow<Unit> = emptyFlow()
}
