package com.jalderel.ai.spec.config

import kotlinx.coroutines.flow.Flow

/**
 * Service interface for remote configuration.
 */
interface RemoteConfigService {

    /**
     * Fetch the latest configuration and activate it.
     */
    suspend fun fetchAndActivate(): Boolean

    /**
     * Get a boolean value for the given key.
     */
    fun getBoolean(key: String): Boolean

    /**
     * Get a long value for the given key.
     */
    fun getLong(key: String): Long

    /**
     * Get a string value for the given key.
     */
    fun getString(key: String): String

    /**
     * Observe changes to remote config values.
     */
    fun observeUpdates(): Flow<Unit>
}
