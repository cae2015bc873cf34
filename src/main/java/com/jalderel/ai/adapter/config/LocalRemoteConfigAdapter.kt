/*
 * Answers RemoteConfigService lookups from fixed in-memory maps. Keys that are absent fall back to
 * false, an empty string or zero, and fetchAndActivate and observeUpdates do no work.
 */
package com.jalderel.ai.adapter.config

import com.jalderel.ai.spec.config.RemoteConfigService
import app.settings.RemoteFeatureFlags
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Local development adapter for RemoteConfigService that serves defaults from code.
 */
class LocalRemoteConfigAdapter : RemoteConfigService {

    /**
     * associateWith turns each value of RemoteFeatureFlags.featureModules into a key mapped to
     * true, so those flags read as enabled. Duplicate values collapse into one entry.
     */
    private val boolDefaults: Map<String, Boolean> =
        RemoteFeatureFlags.featureModules.values.associateWith { true }

    private val stringDefaults: Map<String, String> = mapOf()

    private val longDefaults: Map<String, Long> = mapOf()

    /** No-op in local dev. */
    override suspend fun fetchAndActivate(): Boolean = true

    override fun getBoolean(key: String): Boolean = boolDefaults[key] ?: false

    override fun getString(key: String): String = stringDefaults[key].orEmpty()

    override fun getLong(key: String): Long = longDefaults[key] ?: 0L

    override fun observeUpdates(): Flow<Unit> = emptyFlow()
}
